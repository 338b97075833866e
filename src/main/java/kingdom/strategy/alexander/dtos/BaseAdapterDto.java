package kingdom.strategy.alexander.dtos;

import java.io.Serializable;

/** Common superclass of the DTOs shown as list rows. */
public class BaseAdapterDto implements Serializable {
}
