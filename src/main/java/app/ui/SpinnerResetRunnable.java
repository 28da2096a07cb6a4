package app.ui;

public final class SpinnerResetRunnable implements Runnable {

    public final int action;
    public final CityCallback holder;

    public SpinnerResetRunnable(CityCallback holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void run() {
        // Action 1 re-enables the city spinner, 3 the province spinner, and any other value resets
        // the province spinner to its first item while the failed request's province is still
        // the chosen one.
        switch (action) {
            case 1:
                ((android.widget.ArrayAdapter) ((CityPickerDialog) holder.target).citySpinner.getAdapter()).notifyDataSetChanged();
                ((CityPickerDialog) holder.target).citySpinner.setEnabled(true);
                break;
            case 3:
                ((android.widget.ArrayAdapter) ((CityPickerDialog) holder.target).provinceSpinner.getAdapter()).notifyDataSetChanged();
                ((CityPickerDialog) holder.target).provinceSpinner.setEnabled(true);
                break;
            default:
                if (holder.bits == ((CityPickerDialog) holder.target).selectedProvince) {
                    ((CityPickerDialog) holder.target).provinceSpinner.setSelection(0);
                }
                break;
        }
    }
}
