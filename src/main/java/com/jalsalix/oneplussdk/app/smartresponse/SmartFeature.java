package com.jalsalix.oneplussdk.app.smartresponse;

import java.util.List;

import org.apache.commons.lang3.Validate;

public class SmartFeature {

	private String name;
	private Specification specification;
	private List<SmartCommand> commands;
	private UpdateFrequency updateFrequency;

	/**
	 * SmartFeature object to create an base object for SmartFeature object
	 * contains name, specification, and command.
	 *
	 * @param name	 		the name of feature
	 * @param specification 	the specification of the feature
	 */
	public SmartFeature(
			String name, 
			Specification specification, 
			List<SmartCommand> command,
			UpdateFrequency updateFrequency
			) {
		
		Validate.notNull(name, "SmartFeature name cannot be null");		
		Validate.notNull(name, "SmartFeature specification cannot be null");
		Validate.notNull(command, "SmartFeature commands cannot be null");
		
		this.name = name;		
		this.specification = specification;
		// The commands list is stored as given, not copied; getCommands returns that same list.
		this.commands = command;
		// Null is allowed here, and the parser passes null for unknown frequency names.
		this.updateFrequency = updateFrequency;
	}
	
	public String getName() {
		return name;
	}
	
	public Specification getSpecification() {
		return specification;
	}
	
	public List<SmartCommand> getCommands() {
		return commands;
	}
	
	public UpdateFrequency getUpdateFrequency(){
		return updateFrequency;
	}
}
