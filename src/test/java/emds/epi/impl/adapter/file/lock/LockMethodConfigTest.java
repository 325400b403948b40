/*
 * Checks that LockFileConfig.validate reports the unknown pattern variable first, then the error
 * about the negative retry duration, in one text.
 */
package emds.epi.impl.adapter.file.lock;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LockMethodConfigTest {

	@Test
	void subclassErrorsComeBeforeTheCommonOnes() {
		LockFileConfig config = new LockFileConfig();
		config.setLockFilePattern( "$(name).lck" );
		config.setWaitMillis( -1 );
		String text = config.validate();
		assertTrue( text.startsWith( "Unknown pattern variable name" ), text );
		assertTrue( text.contains( "retry duration" ), text );
	}
}
