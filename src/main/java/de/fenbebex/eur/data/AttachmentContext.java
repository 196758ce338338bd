package de.fenbebex.eur.data;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Logger;

/**
 * Tracks which storage file holds each content digest, so identical attachments share one file
 * inside the zip. Usage counts decide when a digest and its names can be forgotten.
 */
public class AttachmentContext
{
    private final static Logger log = Logger.getLogger(AttachmentContext.class.getName());

    private final HashMap<String,String> digestToFilename = new HashMap<>();
    private final HashMap<String,String> filenameToDigest = new HashMap<>();
    private final HashMap<String,Integer> usageCountMap = new HashMap<>();
    private final Collection<String> obsoleteFiles = new HashSet<>();

    /**
     * Returns the digest for the given filename or <code>null</code> if no digest for the filename has been registered.
     */
    String getDigestFromFilename(String filename)
    {
        return filenameToDigest.get(filename);
    }

    /**
     * Returns the filename for the given digest or <code>null</code> if no filename for the digest has been registered.
     */
    String getFilenameFromDigest(String digest)
    {
        return digestToFilename.get(digest);
    }

    void incrementUsageCount(String digest)
    {
        usageCountMap.putIfAbsent(digest, Integer.valueOf(0));
        // The entry was seeded with 0 above, so oldValue is never null here; a first call gives 1.
        usageCountMap.compute(digest, (key, oldValue) -> oldValue.intValue() + 1);
    }

    void incrementUsageCountForFile(String filename)
    {
        String digest = filenameToDigest.get(filename);
        if (digest != null)
            incrementUsageCount(digest);
    }

    boolean isUsed(String digest)
    {
        return usageCountMap.getOrDefault(digest, 0) > 0;
    }

    Integer getUsageCount(String digest)
    {
        return usageCountMap.get(digest);
    }

    /**
     * Registers {@link Attachment} usage.
     *
     * The attachment will be set to a new internal file inside the zip file if a file with identical
     * digest content exists in the zip file already.
     *
     * @param attachment    The attachment that will be registered.
     */
    void registerAttachmentUsage(Attachment attachment)
    {
        // An unknown storage name gives a null digest; a HashMap lookup with a null key then
        // simply returns null.
        String digestForFilename = filenameToDigest.get(attachment.getStorageFilename());
        String uniqueFilenameForDigest = digestToFilename.get(digestForFilename);

        log.fine("Registering attachment " + attachment.getStorageFilename());

        // Another file already holds this content, so this attachment is redirected to it and its
        // own file is marked obsolete.
        if (uniqueFilenameForDigest != null && ! attachment.getStorageFilename().equals(uniqueFilenameForDigest))
        {
            // we found another attachment with the same content, so discard this one. It will be removed
            // later by a saving operation.
            obsoleteFiles.add(attachment.getStorageFilename());
            attachment.setStorageFilename(uniqueFilenameForDigest);
            log.fine("Using file " + uniqueFilenameForDigest + " for this attachment.");
        }

        // Counts the usage under the possibly redirected name, so it is charged to the shared
        // file.
        incrementUsageCountForFile(attachment.getStorageFilename());
    }

    /**
     * Registers a new attachment.
     */
    void registerNewAttachment(String filename, String digest)
    {
        registerDigest(filename, digest);
        incrementUsageCount(digest);
    }

    void decrementUsageCount(String digest)
    {
        // Only existing entries are decremented; an unknown digest leaves the maps untouched and
        // newCount is null.
        Integer newCount = usageCountMap.computeIfPresent(digest, (key, oldValue) -> oldValue.intValue() - 1);

        if (newCount != null && newCount.intValue() == 0)
        {
            // filename is not needed anymore, because no attachment is using it
            usageCountMap.remove(digest);
            digestToFilename.remove(digest);
            while (filenameToDigest.values().remove(digest));
        }
    }

    void decrementUsageCountForFile(String filename)
    {
        String digest = filenameToDigest.get(filename);
        if (digest != null)
            decrementUsageCount(digest);
    }

    /**
     * Registers a digest and its corresponding unique filename.
     */
    void registerDigest(String filename, String digest)
    {
        // The first filename registered for a digest stays the canonical one; later names only
        // gain a reverse mapping.
        digestToFilename.putIfAbsent(digest, filename);
        filenameToDigest.put(filename, digest);
    }

    Collection<String> getObsoleteFiles()
    {
        return obsoleteFiles;
    }

    void clearObsoleteFiles()
    {
        // Forgets the names of discarded files so they no longer resolve to a digest.
        for (String filename : obsoleteFiles)
            filenameToDigest.remove(filename);

        obsoleteFiles.clear();
    }
}
