/*
 * A plain holder of one request's HTTP method, form parameters, reply DTO class and URL, with no
 * behaviour.
 */
package kingdom.strategy.alexander.ds;

import java.util.List;

import org.apache.http.NameValuePair;

import kingdom.strategy.alexander.enums.HTTPRequestType;

/** One queued request of BaseActivity's addService/startServiceRequest. */
public class WkService {
    public HTTPRequestType type;
    public List<NameValuePair> params;
    public Class<?> dtoClass;
    public String url;
}
