/*
 * Settings reply flags as ints, plus a world string.
 */
package kingdom.strategy.alexander.dtos;

public class SettingsDto extends BaseDto {
    public int canChangeUsername;
    public Integer canTransferDiamonds;
    public Integer newFeedback;
    public String world;
}
