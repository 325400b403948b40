// Stands in for the host platform's class of this name.
package emds.epi.decl.modell.security;

import java.io.Serializable;

/**
 * A login: user and password.
 */
public class Credential implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String user;
	private final String password;

	public Credential(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
