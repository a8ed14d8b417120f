/*
 * Fills a list model with the lines that describe a server instance's compression and
 * headless-request statistics, one string per line. fillListStrings reads the ServerInstance and
 * decides which groups of lines apply. For every size it picks a display unit with
 * DataUnit.getBestDisplayUnitForBits. The four key helpers turn that unit into the matching
 * resource key, and convert scales the bit count into that unit. Each formatted line comes from a
 * resource pattern passed through ResourceUtils.forMessageFormat and then MessageFormat.format.
 */
package com.meldavex.rx.xmanager.view.renderer;

import com.meldavex.rx.identifiable.status.DataUnit;
import com.meldavex.rx.identifiable.status.HeadlessStatistics;
import com.meldavex.rx.launcher.ResourceUtils;
import com.meldavex.rx.xmanager.model.session.ServerInstance;

import java.text.MessageFormat;

import javax.swing.DefaultListModel;

public class CompressionStatsRenderer extends CellAsListRenderer {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void fillListStrings(Object value, DefaultListModel model) {
		// The cell value must be a ServerInstance; any other type fails here with
		// ClassCastException.
		ServerInstance serverModel = (ServerInstance)value;
    
		// Non-null headless statistics decide both the first line and whether the headless block
		// at the end is added.
		boolean isHeadless = serverModel.getHeadlessStats() != null;
		// A headless server shows not-applicable in place of Yes or No for compression.
		if(isHeadless) {
			model.addElement(resources.getString("DLG_MSG_UniversalNotApplicable"));
		} else {
			model.addElement(serverModel.isCompressionEnabled() ? resources.getString("DLG_MSG_UniversalYes") : resources.getString("DLG_MSG_UniversalNo"));
		}
		// This block depends on the compression flag alone, not on isHeadless, so a headless
		// server with compression enabled lists both blocks. Zero original bits skips the block,
		// so no sizes, ratio or overhead appear before any data is counted.
		if(serverModel.isCompressionEnabled() && serverModel.getCompressionOriginalBits() > 0) {
			
			DataUnit unit = DataUnit.getBestDisplayUnitForBits(serverModel.getCompressionOriginalBits());
			model.addElement(MessageFormat.format(ResourceUtils.forMessageFormat(resources.getString(getTotalOrigBitsMsg(unit))),convert(unit,serverModel.getCompressionOriginalBits())));
			
			// The encoded size picks its own unit, so the two totals can show in different units,
			// for example the original in megabytes and the encoded size in kilobytes.
			unit = DataUnit.getBestDisplayUnitForBits(serverModel.getCompressionEncodedBits());
			model.addElement(MessageFormat.format(ResourceUtils.forMessageFormat(resources.getString(getTotalEncodedBitsMsg(unit))),convert(unit,serverModel.getCompressionEncodedBits())));
			
			model.addElement(MessageFormat.format(ResourceUtils.forMessageFormat(resources.getString("SessionInstanceDLG_COLUMN_VALUE_COMPRESSION_RATIO")),serverModel.getCompressionRatio()));
			model.addElement(MessageFormat.format(ResourceUtils.forMessageFormat(resources.getString("SessionInstanceDLG_COLUMN_VALUE_COMPRESSION_OVERHEAD")),serverModel.getCompressionOverhead()));
		}
		if(isHeadless) {
  		 	HeadlessStatistics totalReq = serverModel.getHeadlessStats();
  		 	
  		 	model.addElement(resources.getString("SessionInstanceDLG_COLUMN_VALUE_HEADLESS_SERVER"));
  			
  		 	// With no request bits counted, only the headless header line is added.
  		 	if(totalReq.getTotalRequestBits() > 0) {
	  			model.addElement(MessageFormat.format(ResourceUtils.forMessageFormat(resources.getString("SessionInstanceDLG_COLUMN_VALUE_HEADLESS_TOTAL_REQUESTS")),totalReq.getTotalRequests()));
	  			// This pattern takes two arguments: the short-circuited request count and its
	  			// percentage.
	  			model.addElement(MessageFormat.format(ResourceUtils.forMessageFormat(resources.getString("SessionInstanceDLG_COLUMN_VALUE_HEADLESS_SHORT_CIRCUITED_REQUESTS")),totalReq.getQueryRequests(), totalReq.getQueryRequestPercentage()));
	  			model.addElement(MessageFormat.format(ResourceUtils.forMessageFormat(resources.getString("SessionInstanceDLG_COLUMN_VALUE_HEADLESS_ROUND_TRIPS_SAVED")),totalReq.getRoundTripsSaved()));
		  			
		  		DataUnit unit = DataUnit.getBestDisplayUnitForBits(totalReq.getTotalRequestBits());
		  		model.addElement(MessageFormat.format(ResourceUtils.forMessageFormat(resources.getString(getTotalRequestedDataMsg(unit))),convert(unit,totalReq.getTotalRequestBits())));
		  			
		  		unit = DataUnit.getBestDisplayUnitForBits(totalReq.getQueryRequestBits());
	  			// Query data picks its own unit, like the encoded total above, and the pattern
	  			// also takes the saved-bits percentage as a second argument.
	  			model.addElement(MessageFormat.format(ResourceUtils.forMessageFormat(resources.getString(getQueryDataMsg(unit))),convert(unit,totalReq.getQueryRequestBits()),totalReq.getBitsSavedPercentage()));
  		 	}
		}
	}
	
	/** helper method to get the correct string key 
	 * @param u data unit
	 * @return String key
	 **/
	private String getTotalEncodedBitsMsg(DataUnit u) {
		// Each of the four helpers maps the same four units to its own key family. Any other
		// DataUnit constant throws IllegalArgumentException, so a unit returned by
		// getBestDisplayUnitForBits outside these four needs a case in every helper.
		switch(u) {
			case BITS: 
				return "SessionInstanceDLG_COLUMN_VALUE_COMPRESSION_TOTAL_ENCODED_BITS";
			case KBYTES: 
				return "SessionInstanceDLG_COLUMN_VALUE_COMPRESSION_TOTAL_ENCODED_KILOBYTES";
			case MBYTES: 
				return "SessionInstanceDLG_COLUMN_VALUE_COMPRESSION_TOTAL_ENCODED_MEGABYTES";
			case GBYTES: 
				return "SessionInstanceDLG_COLUMN_VALUE_COMPRESSION_TOTAL_ENCODED_GIGABYTES";
			default:
				throw new IllegalArgumentException("Unexpected Unit");
		}
	}

	/** helper method to get the correct string key 
	 * @param u data unit
	 * @return String key
	 **/
	private String getTotalOrigBitsMsg(DataUnit u) {
		switch(u) {
			case BITS: 
				return "SessionInstanceDLG_COLUMN_VALUE_COMPRESSION_TOTAL_ORIGINAL_BITS";
			case KBYTES: 
				return "SessionInstanceDLG_COLUMN_VALUE_COMPRESSION_TOTAL_ORIGINAL_KILOBYTES";
			case MBYTES: 
				return "SessionInstanceDLG_COLUMN_VALUE_COMPRESSION_TOTAL_ORIGINAL_MEGABYTES";
			case GBYTES: 
				return "SessionInstanceDLG_COLUMN_VALUE_COMPRESSION_TOTAL_ORIGINAL_GIGABYTES";
			default:
				throw new IllegalArgumentException("Unexpected Unit");
		}
	}
	
	/** helper method to get the correct string key 
	 * @param u data unit
	 * @return String key
	 **/
	private String getQueryDataMsg(DataUnit u) {
		switch(u) {
			case BITS: 
				return "SessionInstanceDLG_COLUMN_VALUE_HEADLESS_SHORT_CIRCUITED_BITS";
			case KBYTES: 
				return "SessionInstanceDLG_COLUMN_VALUE_HEADLESS_SHORT_CIRCUITED_KILOBYTES";
			case MBYTES: 
				return "SessionInstanceDLG_COLUMN_VALUE_HEADLESS_SHORT_CIRCUITED_MEGABYTES";
			case GBYTES: 
				return "SessionInstanceDLG_COLUMN_VALUE_HEADLESS_SHORT_CIRCUITED_GIGABYTES";
			default:
				throw new IllegalArgumentException("Unexpected Unit");
		}
	}
	
	/** helper method to get the correct string key 
	 * @param u data unit
	 * @return String key
	 **/
	private String getTotalRequestedDataMsg(DataUnit u) {
		switch(u) {
			case BITS: 
				return "SessionInstanceDLG_COLUMN_VALUE_HEADLESS_TOTAL_BITS";
			case KBYTES: 
				return "SessionInstanceDLG_COLUMN_VALUE_HEADLESS_TOTAL_KILOBYTES";
			case MBYTES: 
				return "SessionInstanceDLG_COLUMN_VALUE_HEADLESS_TOTAL_MEGABYTES";
			case GBYTES: 
				return "SessionInstanceDLG_COLUMN_VALUE_HEADLESS_TOTAL_GIGABYTES";
			default:
				throw new IllegalArgumentException("Unexpected Unit");
		}
	}
	
	/** helper method to convert a number of bits to the given unit 
	 * @param u data unit
	 * @param b number of bits
	 * @return value converted to the given unit
	 **/
	private long convert(DataUnit u, long b) {
		// Scaling is delegated to the unit itself; the line shows whatever whole number
		// convertBitsToUnit returns as a long.
		return u.convertBitsToUnit(b);
	}
}
