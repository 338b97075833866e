/*
 * The two HTTP methods a request may use: GET and POST.
 */
package kingdom.strategy.alexander.enums;

public enum HTTPRequestType {
    GET, POST
}
