/*
 * run casts first to the ImageDownload and second to the TaskSource it completes. The bitmap
 * becomes the source's result, and any exception from the download becomes its failure.
 */
package unnamed;

/**
 * A task run on an executor, by kind. Kind 18 downloads a notification's image and sets the
 * bitmap, or the failure, on its TaskSource.
 */
public final class ImageDownloadTask implements Runnable {
    public final Object first;
    public final int kind;
    public final Object second;

    public ImageDownloadTask(Object first, int kind, Object second) {
        this.first = first;
        this.kind = kind;
        this.second = second;
    }

    @Override
    public void run() {
        TaskSource source = (TaskSource) second;
        try {
            source.setResult(((ImageDownload) first).blockingDownload());
        } catch (Exception e) {
            source.setException(e);
        }
    }
}
