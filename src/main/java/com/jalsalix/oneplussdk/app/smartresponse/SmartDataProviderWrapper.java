package com.jalsalix.oneplussdk.app.smartresponse;

import org.apache.commons.lang3.Validate;

/**
 * SmartDataProviderWrapper aggregates the SmartDataProvider 
 * object from a vertical and the most basic SmartDataProvider 
 * objects.
 *  
 */
class SmartDataProviderWrapper implements SmartDataProvider{

	private SmartDataProvider defaultDataProvide;
	private SmartDataProvider verticalDataProvider;
	
	protected SmartDataProviderWrapper(SmartDataProvider defaultDataProvide, SmartDataProvider verticalDataProvider) {
		Validate.notNull(defaultDataProvide, "Default data provider cannot be null");
		Validate.notNull(defaultDataProvide, "Vertical data provider cannot be null");
		this.defaultDataProvide = defaultDataProvide;
		// The vertical provider is called on every lookup, so it must not be null.
		this.verticalDataProvider = verticalDataProvider;
	}
	
	/**
	 * Provide Data based on the provided rule Type.
	 * The vertical provider is asked first; if it returns null,
	 * the default provider is used.
	 *  
	 * @return Object of data
	 */
	@Override
	public Object provideDataByType(String ruleType) {
		Validate.notNull(defaultDataProvide, "ruleType cannot be null");
		Validate.isTrue(ruleType.trim().length() > 0);
		// Vertical data takes precedence. Only a null result falls back to the default provider,
		// so a vertical can override any type but cannot hide one by returning null.
		Object data = this.verticalDataProvider.provideDataByType(ruleType);
		data = (data == null) ? this.defaultDataProvide.provideDataByType(ruleType) : data;
		return data;
	}
}
