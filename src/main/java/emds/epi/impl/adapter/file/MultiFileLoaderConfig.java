/*
 * Configuration of the multi-file loader channel: a file name pattern that may hold call
 * placeholders and a relative subdirectory, a flag choosing wildcard or regex syntax, and a search
 * depth. The pattern also shapes the channel's interface, because getParameters derives one string
 * input from each placeholder in it.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.ServiceExchangePattern;
import emds.util.ParameterParser;
import emds.util.ServiceInterfaceUtil;
import emds.util.type.Parameter;
import emds.util.type.PropertyTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiFileLoaderConfig extends FileLoaderChannel
{
	//attributes for the MultiFileLoader
	private String pattern = "*.*";
	private boolean simplePattern = true;
	/**
	 * Defaults to 0 and is passed unchanged to listFiles by the channel.
	 */
	private int searchDepth;

	public MultiFileLoaderConfig(String processSenarioID, long ID)
	{
		super(processSenarioID, ID);
	}

	@Override
	public void copyState(ProcessScenario scenario, Channel target) throws EpiBaseException
	{
		super.copyState(scenario, target);
		// The target must be a MultiFileLoaderConfig, or the cast throws.
		MultiFileLoaderConfig targetConfig = (MultiFileLoaderConfig) target;
		targetConfig.pattern = pattern;
		targetConfig.simplePattern = simplePattern;
		targetConfig.searchDepth = searchDepth;
	}

	/**
	 * A new channel gets a default request-response interface built from getParameters, so it
	 * reflects the pattern as it is at that moment.
	 */
	public void onCreation(ProcessScenario scenario) throws EpiBaseException
	{
		ServiceInterfaceUtil interfaceUtil = new ServiceInterfaceUtil(scenario);
		interfaceUtil.createDefaultServiceInterface(this, 
			ServiceExchangePattern.REQUEST_RESPONSE, "DEFAULT_INTERFACE", false, getParameters());
	}
	
	/**
	 * Returns the MSGLIST output first, then one string input per distinct placeholder name; the
	 * map drops duplicates, so a pattern that uses the same name twice yields one input, and the
	 * order of the inputs follows the HashMap.
	 */
	public List<Parameter> getParameters() throws ConfigurationException
	{
	    List<Parameter> parameters = new ArrayList<Parameter>();
        
		//result messages
        parameters.add(
            new Parameter("MSGLIST", PropertyTypes.MESSAGELIST, 
                Parameter.UsagePattern.OUTPUT, true, "Response messages")); 

        // infer input arguments from pattern by simplified parsing
        Map<String,Parameter> parameterMap = new HashMap<String,Parameter>();
        for(String paramName:ParameterParser.parseParameters(pattern)) {
            parameterMap.put(paramName, 
                new Parameter(paramName, PropertyTypes.STRING, 
                    Parameter.UsagePattern.INPUT, true, "Pattern part"));
        }
        parameters.addAll(parameterMap.values());
        return parameters;
	}
	
	/**
	 * Returns the pattern
	 * @return the pattern
	 */
	public String getPattern()
	{
		return pattern;
	}

	/**
	 * Sets the pattern
	 * @param pattern
	 */
	public void setPattern(String pattern)
	{
		this.pattern = pattern;
	}

    public boolean isSimplePattern()
    {
        return simplePattern;
    }
        
    public void setSimplePattern(boolean simplePattern)
    {
        this.simplePattern = simplePattern;
    }
    
    public int getSearchDepth()
    {
        return searchDepth;
    }
    
    public void setSearchDepth(int searchDepth)
    {
        this.searchDepth = searchDepth;
    }
}
