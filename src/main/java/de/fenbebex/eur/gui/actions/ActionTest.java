/*
 * Action labelled "Test" that assembles a minimal HTML page with a red level-one heading from
 * HtmlTools pieces and passes it to HtmlView for display.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.htmltools.HtmlTools;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionTest extends AbstractAction
{

    public ActionTest()
    {
        super("Test");
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // The whole page is concatenated into one string and appended once; the StringBuffer is
        // the type handed to HtmlView.showHTML.
        StringBuffer s = new StringBuffer();
        s.append(HtmlTools.htmlHeadStart("Test", "") 
                + HtmlTools.htmlHeadEnd()
                + HtmlTools.htmlBodyStart("")
                + HtmlTools.surroundWith("Hallo Welt", "h1", "", "color:red;")
                + HtmlTools.htmlBodyEnd()
        );
        HtmlView.showHTML(s);
    }
}
