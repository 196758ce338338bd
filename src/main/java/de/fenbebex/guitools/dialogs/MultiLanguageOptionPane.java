/*
 * Shows a message dialog whose text and title can be switched between several languages with a
 * combo box that displays flag icons. showMessageDialog first requires every language to yield a
 * non-null message and title, and requires the start language to be among them. It then sizes a
 * read-only text area to fit the largest message and builds the panel. Next it wires a Controller
 * to the combo box and passes the panel to JOptionPane. On each selection the Controller replaces
 * the text and the dialog title, then repacks the dialog it finds as the text area's root.
 */
package de.fenbebex.guitools.dialogs;

import de.fenbebex.guitools.FlagProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 *
 * Works like {@link JOptionPane#showMessageDialog(java.awt.Component, Object, String, int)}
 * but allows to handle multiple languages, including multiple titles.
 *
 */
public class MultiLanguageOptionPane {

    /**
     * Links the language combo box to the text area and the dialog title; the constructor
     * registers the listener, so the instance needs no other reference.
     */
    private static class Controller {

        private final Function<String, String> messageProvider;
        private final Function<String, String> titleProvider;
        private final JComboBox<String> languageSelection;
        private final JTextArea textDisplay;

        Controller(JComboBox<String> languageSelection,
                JTextArea textDisplay, Function<String, String> messageProvider,
                Function<String, String> titleProvider) {
            this.languageSelection = languageSelection;
            this.textDisplay = textDisplay;
            this.messageProvider = messageProvider;
            this.titleProvider = titleProvider;
            languageSelection.addActionListener(e -> onSelect());
        }

        /**
         * The root cast to JDialog holds only once JOptionPane has placed the panel in its dialog.
         * A null message or title leaves the old one in place, but the dialog is still repacked.
         */
        private void onSelect() {
            String selectedLanguage = (String) languageSelection.getSelectedItem();
            String message = messageProvider.apply(selectedLanguage);
            if (message != null) {
                textDisplay.setText(message);
            }
            String title = titleProvider.apply(selectedLanguage);
            if (title != null) {
                ((JDialog) SwingUtilities.getRoot(textDisplay)).setTitle(title);
            }
            ((JDialog) SwingUtilities.getRoot(textDisplay)).pack();
        }
    }

    private static class FlagRenderer extends DefaultListCellRenderer {

        private final FlagProvider flagProvider = new FlagProvider();

        /**
         * Shows the flag icon for the language code and clears the text, so each entry appears as
         * a centered flag only.
         */
        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            JLabel label = (JLabel) c;

            label.setIcon(flagProvider.getFlag((String) value));
            label.setText(null);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            return label;
        }

    }

    public static void showMessageDialog(Component parentComponent, String startLanguage,
            Collection<String> languages,
            Function<String, String> messageProvider,
            Function<String, String> titleProvider,
            int messageType) {

        // Messages are checked before titles, and both before the start language. If several
        // languages lack content, findAny leaves open which one the exception names.
        Optional<String> languageWithNoMessage = languageWithMissingContents(languages, messageProvider);
        if (languageWithNoMessage.isPresent()) {
            throw new IllegalArgumentException(String.format("Message for language %s is missing!", languageWithNoMessage.get()));
        }

        Optional<String> languageWithNoTitle = languageWithMissingContents(languages, titleProvider);
        if (languageWithNoTitle.isPresent()) {
            throw new IllegalArgumentException(String.format("Title for language %s is missing!", languageWithNoTitle.get()));
        }

        if (!languages.contains(startLanguage)) {
            throw new IllegalArgumentException(String.format("Message for start language %s is missing!", startLanguage));
        }

        JTextArea textDisplay = new JTextArea();
        setupTextArea(textDisplay);

        // Must run before the start text is set, because the size calculation writes every message
        // into the text area in turn.
        Dimension prefSize = calculatePreferredSize(languages, messageProvider, textDisplay);
        textDisplay.setPreferredSize(prefSize);
        textDisplay.setText(messageProvider.apply(startLanguage));

        JComboBox<String> languageSelection = new JComboBox<>(languages.toArray(new String[0]));
        languageSelection.setRenderer(new FlagRenderer());
        JPanel languageSelectionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        languageSelectionPanel.add(languageSelection);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add("Center", textDisplay);
        panel.add("South", languageSelectionPanel);

        // The listener added in the constructor keeps this Controller reachable for as long as the
        // combo box exists.
        new Controller(languageSelection, textDisplay, messageProvider, titleProvider);

        // The start language's title is passed here because the Controller sets titles only on
        // later selections.
        JOptionPane.showMessageDialog(parentComponent, panel, titleProvider.apply(startLanguage), messageType);
    }

    private static void setupTextArea(JTextArea textDisplay) {
        // A new Color built from the RGB values is not a UIResource, so a look-and-feel update
        // does not replace these colors; alpha is dropped.
        Color textDisplayBackground = (Color) UIManager.get("OptionPane.background");
        textDisplay.setBackground(new Color(textDisplayBackground.getRed(), textDisplayBackground.getGreen(),
                textDisplayBackground.getBlue()));

        Color textDisplayForeground = (Color) UIManager.get("OptionPane.messageForeground");
        textDisplay.setForeground(new Color(textDisplayForeground.getRed(), textDisplayForeground.getGreen(),
                textDisplayForeground.getBlue()));
        textDisplay.setWrapStyleWord(true);
        textDisplay.setLineWrap(true);
        textDisplay.setEditable(false);
    }

    /**
     * Returns some language whose provider gives null, or an empty Optional when none does or the
     * collection is empty.
     */
    private static Optional<String> languageWithMissingContents(Collection<String> languages, Function<String, String> contentsProvider) {
        return languages.stream()
                .filter(language -> contentsProvider.apply(language) == null)
                .findAny();
    }

    /**
     * Starts from 500 by 100 and grows to the widest and tallest message. With sizes 300x40 and
     * 620x160 the result is 620x160; with only 300x40 it stays 500x100. Afterwards the text area
     * still holds the last message.
     */
    private static Dimension calculatePreferredSize(Collection<String> languages,
            Function<String, String> messageProvider,
            JTextArea textDisplay) {
        Dimension minSize = new Dimension(500, 100);
        Dimension maxSize = languages.stream()
                .map(messageProvider)
                .map((message) -> {
                    textDisplay.setText(message);
                    return textDisplay.getPreferredScrollableViewportSize();
                })
                .reduce(minSize, MultiLanguageOptionPane::max);
        return maxSize;
    }

    /**
     * Takes width and height independently, so the result may match neither input, e.g. 500x100
     * and 300x200 give 500x200.
     */
    private static Dimension max(Dimension d1, Dimension d2) {
        return new Dimension(Math.max(d1.width, d2.width), Math.max(d1.height, d2.height));
    }

    /**
     * Demonstrates both paths: the first dialog lets "gb" show more lines than "de", and the
     * second call throws IllegalArgumentException because "gb" has no message.
     */
    public static void main(String[] args) {
        // Fall mit mehr Zeilen in der 2. Sprache
        showMessageDialog(null, "de", Arrays.asList("de", "gb"),
                lang -> "Message for " + lang + (lang == "gb" ? "\n1\n2\n3\n4\n5\n1\n1\n3\n4\n5" : ""),
                lang -> "Title for " + lang,
                JOptionPane.INFORMATION_MESSAGE);
        // Fall ohne Message in der 2. Sprache
        showMessageDialog(null, "de", Arrays.asList("de", "gb"),
                lang -> lang == "de" ? "Message for " + lang : null,
                lang -> "Title for " + lang,
                JOptionPane.INFORMATION_MESSAGE);
    }

}
