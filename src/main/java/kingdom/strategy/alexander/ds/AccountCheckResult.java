/*
 * An empty class that declares no fields or methods.
 */
package kingdom.strategy.alexander.ds;

public class AccountCheckResult {
}
