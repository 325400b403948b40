// Stands in for the host platform's class of this name.
package emds.epi.decl.modell.security;

public enum CredentialType {
	TECHNICAL_LOGIN
}
