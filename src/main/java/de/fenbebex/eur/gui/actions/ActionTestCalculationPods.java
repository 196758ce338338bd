/*
 * Builds an HTML report from a template read once when the action is created. Each tag written as
 * "<@...@>" becomes a pod, every receipt from the time frame is passed to each pod, and each pod's
 * result string then replaces its tag in the template. The finished template goes to the data
 * center for display, while a progress monitor tracks the receipt pass and receipts that no pod
 * accepts are printed.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.calculation.Pod;
import de.fenbebex.eur.calculation.PodFactory;
import de.fenbebex.eur.calculation.PodTagFormatException;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptGroupManager;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.ProgressMonitor;

public class ActionTestCalculationPods extends AbstractAction {

	/**
	 * Changed in place by actionPerformed, so tags already replaced are not found again on a later
	 * run.
	 */
	private StringBuffer template;

	private JFrame parent;
	
	public ActionTestCalculationPods(JFrame parent) {
		super("Pods testen");
		template = new StringBuffer();
		this.parent = parent;
		BufferedReader b = null;
		try {
			b = new BufferedReader(
					new FileReader("/home/jdoe/work/projekte/Java_EUR/eur.html")
			);
			String line = null;
			// readLine drops the line terminators, so lines are joined with no newline between
			// them.
			while ((line = b.readLine()) != null) {
				template.append(line);
			}
		} catch (Exception e) {
			// If reading fails, the template stays empty or partial, and fewer tags or none become
			// pods.
			e.printStackTrace();
		} finally {
			if (b != null) {
				try { b.close(); } catch (Exception e) {}
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// Alle Belege sammeln
		Collection<AbstractReceipt> rl = ReceiptGroupManager.getInstance().getReceiptCollectionByTimeFrame(100);
		
		int count = 1;
		// Progress starts at 1 before any receipt and goes up once per receipt.
		ProgressMonitor progressMonitor = new ProgressMonitor(parent,
                "Running a Long Task",
                "", 0, rl.size() +1);
		progressMonitor.setNote("Creating pods...");
		progressMonitor.setProgress(count);
		// Pods erzeugen
		List<Pod> pods = new ArrayList<Pod>();
		int i = 0;
		while (template.indexOf("<@", i) >= 0) {
			int start = template.indexOf("<@", i);
			int end = template.indexOf("@>", start);
			if (start >= 0 && end >= 0) {
				// Adding 2 to end keeps the closing "@>", so a tag starting at 10 with "@>" at 20
				// covers characters 10 to 21.
				String tag = template.substring(start, end+2);
				try {
					pods.add(PodFactory.createPod(tag));				
				} catch (PodTagFormatException e) {
					System.out.println(e.getMessage());
				}
			}
			// The search resumes one character past the last start, so each "<@" is visited once.
			i = start +1;
		}
		
		progressMonitor.setNote("Processing receipts...");
		// Belege der Reihe nach durchlaufen
		for (Receipt r : rl) {
			boolean used = false;
			for (Pod pod : pods) {
				// Every pod sees every receipt, so one receipt can count toward several pods.
				if (pod.processReceipt(r)) {
					used = true;
				}
			}
			progressMonitor.setProgress(count++);
			if (!used) {
				System.out.println("Not used: " + r.getNumber() + ", Acc:" + r.getReceiptInfo(14));
			}
		}
		
		progressMonitor.setNote("Setting values in template...");
		// Ergebnisse in Template einsetzen
		for (Pod pod : pods) {
			// indexOf finds only the first occurrence, so each pod replaces one copy of its tag.
			int pos = template.indexOf(pod.getTag());
			template.replace(pos, pos + pod.getTag().length(), pod.getResultString());
		}
		
		progressMonitor.close();
		DataCenter.getInstance().showHTML(template);
	}
}
