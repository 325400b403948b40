/*
 * Editor for one lock method config: initialized with it, shown via getComponent, checked by
 * validate, written back by storeChanges.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.modell.ProcessScenario;
import emds.epi.impl.adapter.file.lock.LockMethodConfig;

import java.awt.Component;

public interface LockMethodDisplay
{
    void initialize(ProcessScenario scenario, LockMethodConfig lockMethodConfig);

    Component getComponent();

    boolean validate();

    boolean storeChanges();
}
