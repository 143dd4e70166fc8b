/*
 * Finds smart-response definitions inside installed downloadable content packages and parses them
 * into SmartResponsePackage objects. For each package the DLC store reports as installed, the
 * installation directory is searched recursively for SmartResponse.json. When that file is found,
 * its text goes to the parser with the package id, location, version and a
 * SpecificationBuilderWrapper that joins the default builder with the caller's vertical builder.
 * Lookup by name rebuilds the whole list on every call and then scans it.
 */
package com.jalsalix.oneplussdk.app.smartresponse;

import com.jalsalix.oneplussdk.app.dlcstore.ContentPackage;
import com.jalsalix.oneplussdk.app.dlcstore.DLCStore;
import com.jalsalix.oneplussdk.app.dlcstore.PackageStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Validate;
import org.json.JSONException;

/**
 * DefaultSmartResponse is the default implementation of SmartResponse.
 * 
 */
class DefaultSmartResponse extends SmartResponse {

	private SpecificationBuilder defaultSpecificationBuilder;
	private SmartResponseParser smartResponseParser;
	private DLCStore dlcStore;
	
	private static String SMART_RESPONSE_FILE_NAME = "SmartResponse.json";
	
	protected DefaultSmartResponse(SpecificationBuilder defaultSpecificationBuilder, SmartResponseParser smartResponseParser, DLCStore dlcStore) {		
		this.defaultSpecificationBuilder = defaultSpecificationBuilder;
		this.smartResponseParser = smartResponseParser;
		this.dlcStore = dlcStore;
		
		Validate.notNull(defaultSpecificationBuilder, "defaultSpecificationBuilder cannot be null");
		Validate.notNull(smartResponseParser, "smartResponseParser cannot be null");	
		Validate.notNull(dlcStore, "dlcStore cannot be null");
	}
	
	@Override
	public List<SmartResponsePackage> getSmartResponsePackages(SpecificationBuilder verticalSpecificationBuilder) throws IOException, ParseException, JSONException {
		
		List<SmartResponsePackage> items = new ArrayList<SmartResponsePackage>();
		
		// Built once per call and shared by every package parsed in this pass.
		SpecificationBuilderWrapper specificationBuilderWrapper = new SpecificationBuilderWrapper(this.defaultSpecificationBuilder, verticalSpecificationBuilder);
				
		List<ContentPackage> contentPackages = dlcStore.getStorePackages(PackageStatus.INSTALLED);
		
		
		for (ContentPackage contentPackage : contentPackages) {

			String packageLocation = dlcStore.getPackageInstallationLocation(contentPackage);
			String path = findSmartResponseJsonFile(packageLocation, SMART_RESPONSE_FILE_NAME);
					
			// Packages without a SmartResponse.json file are left out of the result without any
			// error.
			if (path != null) {
				String smartResponseJsonString = readFile(path);
				
				SmartResponsePackage smartReponsePackage = smartResponseParser.getSmartResponsePackage(
						smartResponseJsonString, 
						contentPackage.getContentId(), 
						packageLocation,
						contentPackage.getVersion(),
						specificationBuilderWrapper);
				
				items.add(smartReponsePackage);
			}
		}
		
		return items;
	}
	
	@Override
	public SmartResponsePackage getSmartResponsePackage(String smartResponsePackageName, SpecificationBuilder verticalSpecificationBuilder) throws IOException, ParseException, JSONException {
		Validate.notNull(smartResponsePackageName, "smartResponsePackageName cannot be null");

		List<SmartResponsePackage> smartResponsePackages = getSmartResponsePackages(verticalSpecificationBuilder);
		
		for (SmartResponsePackage smartResponsePackage : smartResponsePackages) {
			// The first package whose name matches is returned; when none match, the method
			// returns null rather than throwing.
			if (smartResponsePackage.getName().equals(smartResponsePackageName)) {
				return smartResponsePackage;
			}
		}
		
		return null;
	}
	
	private String readFile(String path) throws IOException {
	
		File file = new File(path);
		FileInputStream stream = new FileInputStream(file);
		try
		{
		  FileChannel fc = stream.getChannel();
		  // Maps the whole file read-only and decodes it with the platform default charset, so the
		  // JSON text is read in that encoding.
		  MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
		  return Charset.defaultCharset().decode(bb).toString();
		}
		finally
		{
		  stream.close();
		}
	}
	
	private String findSmartResponseJsonFile(String location, String filename) {
		File directory = new File(location);
		
		try {
			// A null extension filter lists every file, and true recurses into subdirectories. The
			// first file with the exact name, in the order returned, is used. Any exception is
			// printed and treated as not found.
			Collection<File> files = FileUtils.listFiles(directory, null, true);
			for (File file : files){
			    if (file.getName().equals(filename))
			    {
			        return file.getAbsolutePath();
			    }
			}
			
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}	
}
