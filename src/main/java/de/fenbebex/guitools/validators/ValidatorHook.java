package de.fenbebex.guitools.validators;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Binds a {@link Validator} to a text component: every edit of the component's document is shown
 * to the validator before it is applied. A {@link ValidatorOnlyComplainsException} lets the edit
 * through, any other {@link ValidatorException} rejects it, and the text is inserted as the
 * validator left it in {@link ValidatorContext#str}.
 * <p>
 * Several hooks may be attached to one component. A new hook chains with the filter already on the
 * document: the earlier hook runs first, and the later one sees the edit as the earlier one passes
 * it on.
 */
public class ValidatorHook extends DocumentFilter {
	private final Validator validator;
	/**
	 * One context is reused for every edit. Only the insertion part of a replacement may use a
	 * separate one.
	 */
	private final ValidatorContext context;
	/** The filter that was on the document before this hook, or null. */
	private final DocumentFilter previousFilter;

	/**
	 * Installs the hook on the current document of the component; the hook is kept alive by the
	 * document. Only documents derived from AbstractDocument can carry a filter.
	 */
	public ValidatorHook (JTextComponent textComponent, Validator validator) {
		this.validator = validator;
		Document document = textComponent.getDocument ();
		context = new ValidatorContext (document, textComponent);
		if (document instanceof AbstractDocument) {
			AbstractDocument abstractDocument = (AbstractDocument) document;
			// The earlier filter is read before this hook replaces it, so it can be chained
			// instead of lost.
			previousFilter = abstractDocument.getDocumentFilter ();
			abstractDocument.setDocumentFilter (this);
		} else {
			// A document that is not an AbstractDocument gets no filter, so this hook never sees
			// its edits.
			previousFilter = null;
		}
	}

	@Override
	public void insertString (FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
		if (previousFilter == null) {
			validateInsert (fb, offset, string, attr);
		} else {
			// The earlier filter runs first. The edits it passes on reach this hook's validator
			// through ChainedBypass.
			previousFilter.insertString (new ChainedBypass (fb), offset, string, attr);
		}
	}

	@Override
	public void remove (FilterBypass fb, int offset, int length) throws BadLocationException {
		if (previousFilter == null) {
			validateRemove (fb, offset, length);
		} else {
			previousFilter.remove (new ChainedBypass (fb), offset, length);
		}
	}

	@Override
	public void replace (FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		if (previousFilter == null) {
			validateReplace (fb, offset, length, text, attrs);
		} else {
			previousFilter.replace (new ChainedBypass (fb), offset, length, text, attrs);
		}
	}

	private void validateInsert (FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
		// An empty or null insertion passes without asking the validator.
		if (string == null || string.isEmpty ()) {
			fb.insertString (offset, string, attr);
			return;
		}
		context.init (offset, string, 0);
		if (isAccepted (true, context)) {
			// The validator may rewrite context.str. For example, a validator that upper-cases its
			// input would make a typed "a" go in as "A".
			fb.insertString (offset, context.str, attr);
		}
	}

	private void validateRemove (FilterBypass fb, int offset, int length) throws BadLocationException {
		// A removal is shown to the validator as an empty string together with the removed length.
		context.init (offset, "", length);
		if (isAccepted (false, context)) {
			fb.remove (offset, length);
		}
	}

	/**
	 * A replacement is a removal followed by an insertion, and both must pass. The insertion is
	 * shown to the validator on a copy of the text as it is after the removal, so that validators
	 * that read the document see the right text; the document itself changes once, at the end.
	 */
	private void validateReplace (FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		String str = text;
		// A pure insertion, with length 0, skips the removal check.
		if (length > 0) {
			context.init (offset, "", length);
			if (!isAccepted (false, context)) {
				return;
			}
		}
		// With empty or null text the replacement is only a removal, and str is passed on
		// unchanged.
		if (text != null && !text.isEmpty ()) {
			ValidatorContext insertContext = context;
			if (length > 0) {
				Document document = context.document;
				PlainDocument afterRemoval = new PlainDocument ();
				// For example, "12345" with offset 1 and length 2 gives "145" for the validator to
				// see.
				afterRemoval.insertString (0, document.getText (0, offset)
						+ document.getText (offset + length, document.getLength () - offset - length), null);
				insertContext = new ValidatorContext (afterRemoval, context.textComponent);
			}
			insertContext.init (offset, text, 0);
			if (!isAccepted (true, insertContext)) {
				return;
			}
			str = insertContext.str;
		}
		// The document changes only here, after every required check has passed.
		fb.replace (offset, length, str, attrs);
	}

	/**
	 * Runs the validator; false if it blocks the edit.
	 */
	private boolean isAccepted (boolean insert, ValidatorContext validatorContext) {
		try {
			if (insert) {
				validator.insert (validatorContext);
			} else {
				validator.remove (validatorContext);
			}
			return true;
		} catch (ValidatorOnlyComplainsException e) {
			// the validator has complained, the edit goes through
			return true;
		} catch (ValidatorException e) {
			// ValidatorBlockedInputException, or a plain ValidatorException as JFloatField throws
			return false;
		}
	}

	/**
	 * Hands the edits that the previous filter lets through to this hook's validator.
	 */
	private class ChainedBypass extends FilterBypass {
		/**
		 * The bypass of the document itself, used once this hook's validator has passed the edit.
		 */
		private final FilterBypass bypass;

		ChainedBypass (FilterBypass bypass) {
			this.bypass = bypass;
		}

		@Override
		public Document getDocument () {
			return bypass.getDocument ();
		}

		@Override
		public void remove (int offset, int length) throws BadLocationException {
			// Each edit the earlier filter lets through is checked by this hook's validator before
			// it is applied.
			validateRemove (bypass, offset, length);
		}

		@Override
		public void insertString (int offset, String string, AttributeSet attr) throws BadLocationException {
			validateInsert (bypass, offset, string, attr);
		}

		@Override
		public void replace (int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
			validateReplace (bypass, offset, length, text, attrs);
		}
	}
}
