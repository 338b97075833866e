package kingdom.strategy.alexander.dtos;

/** The invitation list of an alliance, as its manager sees it. */
public class AllianceInvitationsDto extends InvitationListDto {
    public String is_authorized;
}
