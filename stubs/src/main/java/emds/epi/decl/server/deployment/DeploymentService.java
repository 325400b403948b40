// Stands in for the host platform's class of this name.
package emds.epi.decl.server.deployment;

public interface DeploymentService {
	int OPERATION_NONE = 0;

	int getCurrentOperation();
}
