/*
 * Small icon button bound to a JDateChooser that sets its date to today or moves it one day
 * forward or back. Each Offset constant carries its icon, tooltip and action name, computes the
 * new Calendar and supplies its Ctrl shortcuts. The constructor sizes the button and registers one
 * action twice: as the click listener and under the action name for window-wide key strokes.
 */
package de.fenbebex.datetools.gui;

import com.toedter.calendar.JDateChooser;

import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.IconProvider;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class DateOffsetButton extends JButton {

    /**
     * Mögliche Optionen, um das Datum zu verändern
     *
     *
     */
    public enum Offset {
        /**
         * The third value is the key that links the key strokes in the input map to the action in
         * the action map.
         */
        TODAY(ICON_TODAY, TextPool.getString("buttonToday"), "DOBUTTON_TODAY"), //
        PLUS_ONE(ICON_PLUS, TextPool.getString("buttonOneDayForward"), "DOBUTTON_PLUS"), //
        MINUS_ONE(ICON_MINUS, TextPool.getString("buttonOneDayBack"), "DOBUTTON_MINUS");

        private final Icon icon;
        private final String tooltip;
        private final String actionName;

        Offset(Icon icon, String tooltip, String actionName) {
            this.icon = icon;
            this.tooltip = tooltip;
            this.actionName = actionName;
        }

        /**
         * Berechnet ein neues Datum für diese Option auf Basis eines Ausgangsdatums
         *
         * @param oldCalendar - Originaldatum
         * @return
         */
        Calendar getNewCalendar(Calendar oldCalendar) {
            // TODAY ignores the argument and returns a fresh current-time Calendar. PLUS_ONE and
            // MINUS_ONE change the passed Calendar in place and return that same object.
            // Calendar.add rolls over larger fields, so December 31 plus one day becomes January 1
            // of the next year.
            switch (this) {
            case TODAY:
                return Calendar.getInstance();
            case PLUS_ONE:
                oldCalendar.add(Calendar.DAY_OF_YEAR, 1);
                return oldCalendar;
            case MINUS_ONE:
                oldCalendar.add(Calendar.DAY_OF_YEAR, -1);
                return oldCalendar;
            default:
                return null;
            }
        }

        /**
         * Two strokes per option, the main-keyboard key and the numeric-keypad key, both with Ctrl
         * held.
         */
        KeyStroke[] getKeyStroke() {
            switch (this) {
            case TODAY:
                return new KeyStroke[] { KeyStroke.getKeyStroke(KeyEvent.VK_0, KeyEvent.CTRL_DOWN_MASK),
                        KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0, KeyEvent.CTRL_DOWN_MASK) };
            case PLUS_ONE:
                return new KeyStroke[] { KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, KeyEvent.CTRL_DOWN_MASK),
                        KeyStroke.getKeyStroke(KeyEvent.VK_ADD, KeyEvent.CTRL_DOWN_MASK) };
            case MINUS_ONE:
                return new KeyStroke[] { KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyEvent.CTRL_DOWN_MASK),
                        KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, KeyEvent.CTRL_DOWN_MASK) };
            default:
                return null;
            }
        }
    }

    /**
     * Loaded when the class initialises; the today icon uses SMALL, and the arrows use MENUSIZE.
     */
    private static final Icon ICON_TODAY = JesIcons.getIcon("today.png", IconProvider.Size.SMALL);
    private static final Icon ICON_PLUS = JesIcons.getIcon("arrow-right.png", IconProvider.Size.MENUSIZE);
    private static final Icon ICON_MINUS = JesIcons.getIcon("arrow-left.png", IconProvider.Size.MENUSIZE);

    private final JDateChooser dateChooser;
    private final Offset offset;

    /**
     * Erstellt einen neuen Button
     *
     * @param dateChooser
     * @param offset
     */
    public DateOffsetButton(JDateChooser dateChooser, Offset offset) {
        super(null, offset.icon);
        this.dateChooser = dateChooser;
        this.offset = offset;
        setToolTipText(offset.tooltip);
        // Width is the icon width plus two pixels, and height follows the chooser's minimum height
        // so the button lines up with it.
        setPreferredSize(new Dimension(offset.icon.getIconWidth() + 2, this.dateChooser.getMinimumSize().height));
        setupActions(offset);
    }

    private void setupActions(Offset offset) {
        AbstractAction action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // getCalendar may return null when no date is set; PLUS_ONE and MINUS_ONE then
                // do nothing, while TODAY still works.
                Calendar calendar = dateChooser.getCalendar();
                if (calendar == null && DateOffsetButton.this.offset != Offset.TODAY) {
                    return;
                }
                // Writes the computed Calendar back to the chooser, which for the day steps is the
                // same object just changed.
                dateChooser.setCalendar(DateOffsetButton.this.offset.getNewCalendar(calendar));
            }
        };
        addActionListener(action);
        // WHEN_IN_FOCUSED_WINDOW makes the shortcuts fire while any component of the window has
        // focus, not only this button.
        for (KeyStroke k : offset.getKeyStroke()) {
            getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(k, offset.actionName);
        }
        getActionMap().put(offset.actionName, action);

    }
}
