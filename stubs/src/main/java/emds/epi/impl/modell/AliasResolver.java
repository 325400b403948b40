// Stands in for the host platform's class of this name.
package emds.epi.impl.modell;

import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.ProcessScenarioReader;
import emds.epi.decl.modell.Reference;

import java.util.List;

/**
 * Resolves named references (aliases) to the references they stand for.
 */
public class AliasResolver {
	/**
	 * Adds the reference the alias stands for to referenceList; a null alias adds nothing.
	 */
	public static <T> void resolveAlias(ProcessScenarioReader scenario, Class<T> type, NamedReference<T> alias,
			List<Reference<?>> referenceList) {
		if (alias != null && alias.getTarget() != null)
			referenceList.add(alias.getTarget());
	}
}
