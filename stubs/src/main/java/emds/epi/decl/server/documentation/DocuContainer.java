// Stands in for the host platform's class of this name.
package emds.epi.decl.server.documentation;

public interface DocuContainer {
}
