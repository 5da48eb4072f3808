package syvitix.bkm.spamprevention.Interfaces;

public interface SYVITIX_DeleteInterface {
    /**
     * Called when a delete is clicked, with the number the caller supplies.
     */
    void onDeleteClick(int number);
}
