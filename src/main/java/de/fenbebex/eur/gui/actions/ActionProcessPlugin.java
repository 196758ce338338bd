/*
 * Runs a plugin report. The plugin's template is parsed into pods. If any action pod asks for a
 * time frame the user picks one; otherwise the business year is used. The receipts of that time
 * frame plus every depreciation pool are walked through a PodsProcessor, and each pod's result
 * replaces its tag in the template. If the amount or tax of some receipts was not fully processed,
 * a plain-text warning dialog appears and an HTML version of the warning goes into the report
 * after the warning marker. The finished template is then shown in the HTML view.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.gui.TimeFrameSelectionDialog;
import de.fenbebex.eur.calculation.ActionPod;
import de.fenbebex.eur.calculation.ActionPodType;
import de.fenbebex.eur.calculation.Pod;
import de.fenbebex.eur.calculation.PodFactory;
import de.fenbebex.eur.calculation.PodTagFormatException;
import de.fenbebex.eur.calculation.SimplePod;
import de.fenbebex.eur.calculation.plugins.EurPlugin;
import de.fenbebex.eur.calculation.plugins.PodsProcessor;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.builder.ReceiptTableBuilder;
import de.fenbebex.eur.receipt.builder.ReceiptWalker;
import de.fenbebex.guitools.AbstractToolbarAction;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.htmltools.HtmlTable;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import one.util.streamex.StreamEx;

/**
 * ActionEvent for processing plugins.
 * 
 * At the moment this class initializes only the {@link PodsProcessor} and runs
 * the affected receipts through it.
 */
public class ActionProcessPlugin extends AbstractToolbarAction {

	/**
	 * The HTML warning is inserted directly after this marker's closing '>', making it content of
	 * the element with id="warning"; a template without the marker gets only the dialog.
	 */
	private static final String WARNING_IDENTIFIER = "id=\"warning\">";
	/**
	 * Receipt numbers per line in the plain-text warning; 40 numbers give lines of 18, 18 and 4.
	 */
	private static final int RECIPT_NUMBERS_PER_LINE = 18;

	private static final Logger log = Logger.getLogger(ActionProcessPlugin.class.getName());

	private final JFrame parent;
	private final EurPlugin plugin;
	private final DataCenter dataCenter;

	public ActionProcessPlugin(JFrame parent, DataCenter dataCenter, EurPlugin plugin) {
		super(plugin.getPluginTitle());
		this.parent = parent;
		this.dataCenter = dataCenter;
		this.plugin = plugin;

		putValue(SMALL_ICON, JesIcons.getIcon("plugin.png", IconProvider.Size.SMALL));
		putValue(LARGE_ICON_KEY, JesIcons.getIcon("plugin.png", IconProvider.Size.LARGE));
		putValue(SHORT_DESCRIPTION, getValue(NAME));
	}

	@Override
	public void actionPerformed(ActionEvent event) {

		log.fine("Processing plugin " + plugin.getPluginTitle());

		final LocalizationManager reportLocalization = LocalizationManagerFactory.getReportLocalization(dataCenter);

		// A mutable buffer because tags are replaced and the warning is inserted in place.
		final StringBuffer template = new StringBuffer(plugin.getPluginContents(dataCenter, reportLocalization));

		// Parse pods from template
		final List<Pod> pods;
		// A format error ends the whole action after the message; no report is shown.
		try {
			pods = PodFactory.createPods(dataCenter, template);
		} catch (PodTagFormatException e) {
			log.finer(e.getMessage());
			JOptionPane.showMessageDialog(parent, e.getMessage(), TextPool.getString("titleErrorMessage"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		boolean askForTimeframe = false;

		final List<ActionPod> actionPods = getActionPods(pods);

		// are there any action pods?
		log.fine("Checking action pods");
		// One ASK_FOR_TIMEFRAME pod is enough to prompt once; all such pods later receive the same
		// value.
		for (ActionPod actionPod : actionPods) {
			if (actionPod.isActionPodType(ActionPodType.ASK_FOR_TIMEFRAME)) {
				askForTimeframe = true;
			}
		}

		final TimeFrame timeFrame;
		if (askForTimeframe) {
			timeFrame = askForTimeframe();
			// A null selection ends the action without output.
			if (timeFrame == null) {
				return;
			}
			if (log.isLoggable(Level.FINER)) {
				log.finer("Selected time frame: " + timeFrame);
				log.finer("Setting selected time frame to " + TimeFrame.toString(timeFrame));
			}

			// If we have action pods set their contents now.
			setTimeframeToActionPods(actionPods, timeFrame);
		} else {
			// Without a prompt the whole current business year is the time frame.
			timeFrame = TimeFrame.getYearFrame(dataCenter.getBusinessYear());
		}

		// Get receipts for timeframe plus depreciation pools
		final Collection<AbstractReceipt> rl = dataCenter.getReceiptGroupManager()
				.getReceiptCollectionByTimeFrame(timeFrame);
		final Collection<BusinessYear> poolYears = dataCenter.getPoolManager().getContainedYears();
		for (final BusinessYear year : poolYears) {
			rl.add(dataCenter.getPoolManager().getDepreciationPoolForYear(year));
		}

		// ... run the receipts through the various pods ...
		final ReceiptWalker walker = new ReceiptWalker(rl);
		// The processor gets the business year, not the selected time frame.
		final PodsProcessor podsProcessor = new PodsProcessor(dataCenter.getBusinessYear(), pods);
		walker.addReceiptProcessor(podsProcessor);
		// Running the walker feeds each receipt to the processor, which fills the pods' results
		// and the not-processed sets.
		walker.run();

		// ... and replace placeholder with calculated value in template.
		for (final Pod pod : pods) {
			final String tag = pod.getTag();
			final String resultString = pod.getResultString();

			// Pods without a tag or result leave the template untouched, and only the first
			// occurrence of a tag is replaced.
			if (tag != null && resultString != null) {
				final int pos = template.indexOf(tag);
				template.replace(pos, pos + tag.length(), resultString);
			}
		}

		// Are all receipts processed?
		if (!podsProcessor.getReceiptsAmountNotProcessed().isEmpty()
				|| !podsProcessor.getReceiptsTaxNotProcessed().isEmpty()) {

			// Show message to user
			String message = getStringMessage(podsProcessor.getReceiptsAmountNotProcessed(),
					podsProcessor.getReceiptsTaxNotProcessed());
			// The plain-text variant goes to the dialog; the HTML variant built below goes into
			// the report.
			JOptionPane.showMessageDialog(parent, message, TextPool.getString("titlePluginWarning"),
					JOptionPane.WARNING_MESSAGE);

			// ... and write warning into report
			message = getHtmlMessage(podsProcessor.getReceiptsAmountNotProcessed(),
					podsProcessor.getReceiptsTaxNotProcessed());

			// Insertion happens after all tag replacements, so the marker is searched in the final
			// text.
			final int warningPos = template.indexOf(WARNING_IDENTIFIER);
			if (warningPos >= 0) {
				template.insert(warningPos + WARNING_IDENTIFIER.length(), message);
			}
		}

		// Show contents in Html View
		HtmlView.showHTML(template);
	}

	/**
	 * Relies on isActionPod being true only for ActionPod instances, since each match is cast.
	 */
	private List<ActionPod> getActionPods(final List<Pod> pods) {
		return pods.stream()
						   .filter(Pod::isActionPod)
						   .map(pod -> (ActionPod) pod)
						   .collect(Collectors.toList());
	}

	/**
	 * Only ASK_FOR_TIMEFRAME pods that are SimplePods receive the time frame, formatted with the
	 * user's date format; that text later replaces their tag.
	 */
	private void setTimeframeToActionPods(final List<ActionPod> actionPods, final TimeFrame timeFrame) {
		actionPods.stream()
				  .filter(pod -> { return pod.isActionPodType(ActionPodType.ASK_FOR_TIMEFRAME); })
				  .filter(pod -> { return  pod instanceof SimplePod; })
				  .map(pod -> { return (SimplePod) pod; })
				  .forEach(pod -> { pod.setResult(timeFrame.toString(SettingsManager.getInstance().getDateFormat())); });
	}

	private TimeFrame askForTimeframe() {
		log.fine("Action Pod: Time frame selection");

		// The dialog is preset with the business year, and the selection is read as soon as
		// setVisible returns.
		final TimeFrameSelectionDialog dialog = new TimeFrameSelectionDialog(parent, dataCenter.getBusinessYear());
		dialog.setVisible(true);

		return dialog.getSelectedTimeFrame();
	}

	/**
	 * Order: intro, amount section, tax section, closing text; "\n\n" separates the two sections
	 * only when both exist, e.g. with amount problems only the text is intro, amount header,
	 * numbers, "\n\n" and the closing text.
	 */
	private String getStringMessage(Collection<Receipt> receiptsAmountNotProcessed, Collection<Receipt> receiptsTaxNotProcessed) {
		String message = TextPool.getString("msgPluginHasNotProcessedAllReceipts");

		if (!receiptsAmountNotProcessed.isEmpty()) {
			message += TextPool.getString("textAmountNotFullyProcessed") + "\n"
					+ receiptNumbersToSeparatedString(receiptsAmountNotProcessed);
			
			// Add some empty lines to separate sections
			if (!receiptsTaxNotProcessed.isEmpty()) {
				message += "\n\n";
			}		
		}
		
		if (!receiptsTaxNotProcessed.isEmpty()) {
			message += TextPool.getString("textTaxNotFullyProcessed") + "\n"
					+ receiptNumbersToSeparatedString(receiptsTaxNotProcessed);
		}
		
		// Add some empty lines to separate sections
		message += "\n\n" + TextPool.getString("msgPluginHasNotProcessedAllReceipts2");
		
		return message;
	}

	/**
	 * HTML twin of getStringMessage: each non-empty group becomes a sorted receipt table with that
	 * table's stylesheets placed right before it.
	 */
	private String getHtmlMessage(Collection<Receipt> receiptsAmountNotProcessed, Collection<Receipt> receiptsTaxNotProcessed) {
		String message = TextPool.getString("msgPluginHasNotProcessedAllReceipts") + "<br><br>";

		if (!receiptsAmountNotProcessed.isEmpty()) {
			final HtmlTable table = getHtmlTableForReceipts(
					receiptsAmountNotProcessed.stream().sorted().collect(Collectors.toList()));
			message += TextPool.getString("textAmountNotFullyProcessed") + "<br>"
					+ table.getHtmlContext().getCssStylesheets().toString() + table.toString() + "<br><br>";
		}

		if (!receiptsTaxNotProcessed.isEmpty()) {
			final HtmlTable table = getHtmlTableForReceipts(
					receiptsTaxNotProcessed.stream().sorted().collect(Collectors.toList()));
			message += TextPool.getString("textTaxNotFullyProcessed") + "<br>"
					+ table.getHtmlContext().getCssStylesheets().toString()	+ table.toString();
		}
		
		message += "<br><br>" + TextPool.getString("msgPluginHasNotProcessedAllReceipts2");
		return message;
	}

	private CharSequence receiptNumbersToSeparatedString(Collection<Receipt> receipts) {
		// Receipts are sorted, their numbers turned into strings and split into sublists of
		// RECIPT_NUMBERS_PER_LINE; numbers within a line are joined by ", " and lines by ",\n", so
		// receipts 1 to 20 give "1, 2, …, 18,\n19, 20".
		return StreamEx.ofSubLists(receipts
				.stream()
				.sorted()
				.map(r -> { return Integer.toString(r.getNumber()); })
				.collect(Collectors.toList()), RECIPT_NUMBERS_PER_LINE)
				.map(list -> { return String.join(", ", list); })
				.collect(Collectors.joining(",\n"));
	}

	private HtmlTable getHtmlTableForReceipts(Collection<Receipt> receipts) {
		
		// Each table is built by walking the receipts through its own ReceiptTableBuilder.
		ReceiptWalker walker = new ReceiptWalker(receipts);

		final LocalizationManager reportLocalization = LocalizationManagerFactory.getReportLocalization(dataCenter);
		// A fresh HtmlContext per table supplies the stylesheets that getHtmlMessage prepends to
		// that table.
		final ReceiptTableBuilder htmlBuilder = new ReceiptTableBuilder.Builder(new HtmlContext(), reportLocalization,
				dataCenter.getBusinessYear()).build();
		walker.addReceiptProcessor(htmlBuilder);

		walker.run();

		return htmlBuilder.getResult();
	}

}
