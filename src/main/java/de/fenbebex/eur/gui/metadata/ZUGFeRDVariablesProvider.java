/*
 * Defines the variables usable in ZUGFeRD suggestion templates: each constant's name is written as
 * ${name}, and its function reads the value from an importer.
 */
package de.fenbebex.eur.gui.metadata;

import java.util.function.Function;

import org.mustangproject.ZUGFeRD.ZUGFeRDImporter;

public enum ZUGFeRDVariablesProvider implements MetaDataVariablesProvider<ZUGFeRDImporter> {

	/**
	 * Renaming a constant changes its variable name, so stored templates using the old name would
	 * stay unfilled.
	 */
	BuyerTradePartyID   ( ZUGFeRDImporter::getBuyerTradePartyID    ),
	IssueDate           ( ZUGFeRDImporter::getIssueDate            ),
	Amount              ( ZUGFeRDImporter::getAmount               ),
	BuyerTradePartyName ( ZUGFeRDImporter::getBuyerTradePartyName  ),
	Holder              ( ZUGFeRDImporter::getHolder               ),
	InvoiceId           ( ZUGFeRDImporter::getInvoiceID            ),
	DocumentCode        ( ZUGFeRDImporter::getDocumentCode         );

	private Function<ZUGFeRDImporter, String> providerFunction;

	private ZUGFeRDVariablesProvider(Function<ZUGFeRDImporter, String> getterFunction) {
		providerFunction = getterFunction;
	}

	@Override
	public Function<ZUGFeRDImporter, String> getProviderFunction() {
		return providerFunction;
	}

}
