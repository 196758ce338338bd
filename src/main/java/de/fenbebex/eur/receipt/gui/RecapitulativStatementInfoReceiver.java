package de.fenbebex.eur.receipt.gui;

import de.fenbebex.eur.data.RecapitulativeStatementInfo;

/**
 * Implemented by components that hold one recapitulative statement info record and let it be
 * replaced and read back.
 */
public interface RecapitulativStatementInfoReceiver {

    /**
     * Sets a new recapitulative statement info.
     * @param recapInfo  new information
     */
    void setRecapStmtInfo(RecapitulativeStatementInfo recapInfo);

    /**
     * Gets the currently stored info block record.
     * @return  the current info block
     */
    RecapitulativeStatementInfo getRecapStmtInfo();
}
