// Stands in for the host platform's class of this name.
package emds.epi.decl.modell;

public enum ServiceExchangePattern {
	REQUEST, REQUEST_RESPONSE
}
