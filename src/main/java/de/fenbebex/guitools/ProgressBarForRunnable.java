package de.fenbebex.guitools;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * 
 * Class to show a progress bar while a Runnable is being executed.
 *
 */
public class ProgressBarForRunnable<T extends Runnable> {

    private Frame parent;
    private JDialog dialog;
    private final JProgressBar progressBar = new JProgressBar();
    private final JLabel textLabel = new JLabel();
    private final T runnable;
    private RunnableResultReceiver<T> resultReceiver;

    /**
     *
     * @param parent the {@link Frame} responsible for this progress bar.
     * @param runnable the target {@link Runnable}
     */
    public ProgressBarForRunnable(Frame parent, T runnable)
    {
        this(parent, runnable, null);
    }

    /**
     * 
     * @param parent the {@link Frame} responsible for this progress bar.
     * @param runnable the target {@link Runnable}
     * @param resultReceiver a {@link RunnableResultReceiver} which should be called once the execution of the runnable has finished,
     * may be null.
     */
    public ProgressBarForRunnable(Frame parent, T runnable, RunnableResultReceiver<T> resultReceiver)
    {
        this.parent = parent;
        this.runnable = runnable;
        this.resultReceiver = resultReceiver;       
        progressBar.setIndeterminate(true);
        // Three rows: text label, spacer, then the bar.
        final JPanel panel = new JPanel(new GridLayout(3, 1));
        panel.add(textLabel);
        panel.add(Box.createVerticalStrut(10));
        panel.add(progressBar);
        // A modal dialog: setVisible(true) blocks its caller, which is why start shows it through
        // invokeLater.
        dialog = new JDialog(this.parent, true);
        dialog.setResizable(false);
        // The user cannot close the dialog; only finished() removes it.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setLayout(new BorderLayout(10, 10));
        dialog.add(panel, BorderLayout.CENTER);
        dialog.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
        dialog.add(Box.createVerticalStrut(5), BorderLayout.SOUTH);
        dialog.add(Box.createHorizontalStrut(5), BorderLayout.WEST);
        dialog.add(Box.createHorizontalStrut(5), BorderLayout.EAST);
    }

    /**
     * allows you to access the inner progress bar of this object;
     * @return the inner progress bar
     */
    public JProgressBar getProgressBar()
    {
        return progressBar;
    }

    public Frame getParent()
    {
        return parent;
    }

    /**
     * Starts the {@link Runnable} and shows up the progress bar.
     */
    public void start()
    {
        // Runs on a separate thread so the modal dialog and the event thread stay responsive.
        Thread worker = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // Only Exceptions are caught. An Error skips the invokeLater, and finished()
                    // is then never called, so the dialog stays open.
                    runnable.run();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // finished is called on the event thread, so the dialog and the result receiver
                // are handled there.
                SwingUtilities.invokeLater(() -> finished());
            }
        };
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // Shown later on the event thread. If the worker finishes first, its queued finished()
        // runs before the dialog is shown and disposes it before setVisible runs.
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        worker.start();
    }

    /**
     * Sets the title of the progress bar window.
     * @param t the new title
     */
    public void setTitle(String t)
    {
        dialog.setTitle(t);
    }

    /**
     * Sets the text of the progress bar panel.
     * @param txt the text to be shown
     */
    public void setText(String txt)
    {
        // Off the event thread, updates are queued to the event thread, since setText may be called
        // from the worker.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(() -> putText(txt));
        }
        else
        {
            putText(txt);
        }
    }

    private void putText(String txt)
    {
        textLabel.setText(txt);
        // Repacks so the dialog fits the new text, then recentres it.
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
    }

    /**
     * makes the progress bar window to vanish and calls the processResult
     * method of the resultreceiver object if it is not null.
     */
    protected void finished()
    {
        dialog.dispose();
        dialog.setVisible(false);
        if (resultReceiver != null)
        {
            // The receiver gets the runnable itself and reads any results from it.
            resultReceiver.processResult(runnable);
        }
    }

    public void setResultReceiver(RunnableResultReceiver<T> resultReceiver)
    {
        this.resultReceiver = resultReceiver;
    }

}
