/*
 * Fills a pod tag whose keyword names an owner detail, the business year or the currency,
 * computing the text once at construction from the DataCenter. Receipt processing and reset leave
 * it untouched, so the value changes only through setResult.
 */
package de.fenbebex.eur.calculation;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.payment.CheckablePayment;

import java.util.Collection;

public class SimplePod implements Pod, ActionPod {

	private final String tag;

	private String result;

	private final ActionPodType actionPodType;

	SimplePod(DataCenter dataCenter, String tag)
			throws PodTagFormatException {

		// Rejects a tag lacking the start or end marker before any contents are read from it.
		Pods.checkTagFormat(tag);
		this.tag = tag;

		this.result = getResult(dataCenter, tag);

		this.actionPodType=ActionPodType.getActionPodType(Pods.getTagContents(tag));
	}

	private String getResult(DataCenter dataCenter, String tag) {
		// Keywords are matched after trimming and upper-casing, so the tag '<@ name @>' selects
		// NAME and gives the owner name; any other keyword yields an empty string rather than an
		// error.
		switch (Pods.getTagContents(tag)) {
		case "NAME": //$NON-NLS-1$
			return dataCenter.getOwnerName();

		case "ADDRESS": //$NON-NLS-1$
			return dataCenter.getOwnerAddress();

		case "COMPANY": //$NON-NLS-1$
			return dataCenter.getOwnerCompany();

		case "TAXID": //$NON-NLS-1$
			return dataCenter.getOwnerTaxId();

		case "YEAR": //$NON-NLS-1$
			// The year is formatted with the date format from the shared settings at construction
			// time, so a later change of that format does not alter this pod's text.
			return dataCenter.getBusinessYear()
					.toString(SettingsManager.getInstance().getDateFormat());

		case "CURRENCY": //$NON-NLS-1$
			return dataCenter.getCurrency();

		default:
			return ""; //$NON-NLS-1$

		}
	}

	@Override
	public Object getResult() {
		return this.result;
	}

	/**
	 * 
	 * @return always the plain string as result
	 */
	@Override
	public String getResultString() {
		return this.result;
	}
	
	/**
	 * Set the plain string.
	 * @param result
	 */
	public void setResult(String result) {
		this.result=result;
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void processReceipt(BusinessYear businessYear, Receipt r,
			Collection<CheckablePayment> payments) {
		// Do nothing
	}

	@Override
	public void reset() {
		// Do nothing
	}

	@Override
	public ActionPodType getActionPodType() {
		return actionPodType;
	}

	@Override
	public boolean isActionPodType(ActionPodType type) {
		return actionPodType.isActionPodType(type);
	}

	@Override
	public boolean isActionPod() {
		// A pod counts as an action pod only when a type was found for its tag contents.
		return actionPodType!=null;
	}


}
