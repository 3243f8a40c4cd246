/*
 * Callbacks for download progress as percent text and for completion.
 */
package ir.galvodex.HamBaziSho.utils;

public interface DownloadListener
{
    void onProgress(String percent);

    void onComplete(String fileName);
}
