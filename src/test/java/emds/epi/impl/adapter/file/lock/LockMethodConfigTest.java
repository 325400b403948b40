package emds.epi.impl.adapter.file.lock;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LockMethodConfigTest {

	@Test
	void validateNamesEachBadValueAndPassesZero() {
		LockMethodConfig config = new LockMethodConfig();
		assertNull( config.validate() );
		config.setLockTryCount( 0 );
		config.setWaitMillis( 0 );
		assertNull( config.validate() );

		config.setLockTryCount( -1 );
		config.setWaitMillis( -5 );
		String text = config.validate();
		assertTrue( text.contains( "lock tries" ), text );
		assertTrue( text.contains( "retry duration" ), text );
	}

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
