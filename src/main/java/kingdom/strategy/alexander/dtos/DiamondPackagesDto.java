/*
 * Diamond package data: a discount text and two Integer payment fields.
 */
package kingdom.strategy.alexander.dtos;

public class DiamondPackagesDto extends BaseDto {
    public String discount_description;
    public Integer googlePlayPayments;
    public Integer paypalPayments;
}
