package syvitix.bkm.spamprevention.Interfaces;

public interface SYVITIX_DeleteInterface {
    /**
     * Called when a delete is clicked, with the position of its row.
     */
    void onDeleteClick(int position);
}
