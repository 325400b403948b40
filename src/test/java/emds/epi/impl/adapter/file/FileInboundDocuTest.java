/*
 * Renders the designer documentation for a File.Inbound channel into an XML string and checks its
 * text entries: file search, content type, stream steps, deserializer, timing and the success and
 * error actions.
 */
package emds.epi.impl.adapter.file;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.junit.jupiter.api.Test;

import example.FileAdapterHost;

/**
 * The documentation the designer emits for a listener.
 */
class FileInboundDocuTest {

	/**
	 * Writes what emitTypeInfo produces for a host built from the settings into a StringWriter,
	 * passing null as its first argument.
	 */
	private static String docu( String... settings ) throws Exception {
		FileAdapterHost host = new FileAdapterHost( "File.Inbound", List.of( settings ) );
		StringWriter text = new StringWriter();
		XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter( text );
		new FileInboundDocu().emitTypeInfo( null, host.scenario, writer, host.channel );
		// Closing the writer flushes buffered output; reading the text before this can miss
		// trailing elements.
		writer.close();
		return text.toString();
	}

	/**
	 * Builds the expected element for one action, with the label "Success action" or "Error
	 * action".
	 */
	private static String action( String label, String text ) {
		return "<text label=\"" + label + " action\">" + text + "</text>";
	}

	@Test
	void eachActionHasItsTextAndOnlySuffixActionsShowTheSuffix() throws Exception {
		// Indexed by action code 0 to 4: only codes 0 and 3 quote the suffix, and the
		// move-and-append text has no space before the quote.
		String[] texts = { "append suffix \"done\"", "move", "delete", "move and append suffix\"done\"", "no action" };
		for ( int code = 0; code < texts.length; code++ ) {
			String xml = docu( "processAction=" + code, "okSuffix=done", "errProcessAction=" + code, "errorSuffix=done" );
			assertTrue( xml.contains( action( "Success", texts[code] ) ), xml );
			assertTrue( xml.contains( action( "Error", texts[code] ) ), xml );
		}
	}

	@Test
	void describesSearchDeserializerStepsAndTiming() throws Exception {
		// With no settings the output shows the defaults: simple pattern "*.*", binary input, a 10
		// second interval and the suffixes "ok" and "err".
		assertEquals( "<textSection><text label=\"File search\">simple pattern \"*.*\"</text>"
				+ "<text label=\"Content type\">application/octet-stream</text><text label=\"Deserializer\">Binary input</text>"
				+ "<text label=\"Timing\">every 10 SECOND</text>" + action( "Success", "append suffix \"ok\"" ) + action( "Error", "append suffix \"err\"" )
				+ "</textSection>", docu() );
		String xml = docu( "pattern=.*\\.xml", "simplePattern=false", "serializationConfig=in.xml", "streamSteps=gzip,gzip", "timing=3" );
		// Each stream step is followed by an escaped arrow, so two gzip steps end with a trailing
		// " -&gt; ".
		assertTrue( xml.contains( "<text label=\"File search\">regex pattern \".*\\.xml\"</text><text label=\"Content type\">text/xml</text>"
				+ "<text label=\"Stream steps\">gzip -&gt; gzip -&gt; </text><text label=\"Deserializer\">XML input</text>"
				+ "<text label=\"Timing\">every 3 SECOND</text>" ), xml );
	}
}
