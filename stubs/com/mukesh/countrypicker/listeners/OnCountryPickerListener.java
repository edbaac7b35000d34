// Stand-in for the country picker's OnCountryPickerListener: told the country picked in the dialog.
package com.mukesh.countrypicker.listeners;

import com.mukesh.countrypicker.Country;

public interface OnCountryPickerListener {
    void onSelectCountry(Country country);
}
