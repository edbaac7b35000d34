// Stand-in for the country picker: the countries of java.util.Locale, looked up by ISO code, name or SIM, picked from a plain list dialog.
package com.mukesh.countrypicker;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import androidx.appcompat.app.AppCompatActivity;
import com.mukesh.countrypicker.listeners.OnCountryPickerListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryPicker {
    private final Context context;
    private final OnCountryPickerListener listener;
    private final List<Country> countries = new ArrayList<>();

    private CountryPicker(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        for (String code : Locale.getISOCountries())
            countries.add(new Country(code, new Locale("", code).getDisplayCountry(Locale.ENGLISH), android.R.drawable.ic_dialog_map));
        countries.sort(Comparator.comparing(Country::getName));
    }

    public Country getCountryByISO(String countryIsoCode) {
        for (Country country : countries) if (country.getCode().equalsIgnoreCase(countryIsoCode)) return country;
        return null;
    }

    public Country getCountryByName(String countryName) {
        for (Country country : countries) if (country.getName().equalsIgnoreCase(countryName)) return country;
        return null;
    }

    /** The SIM's country, or null without a SIM country. */
    public Country getCountryFromSIM() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephonyManager == null ? null : telephonyManager.getSimCountryIso();
        return iso == null || iso.isEmpty() ? null : getCountryByISO(iso);
    }

    public void showDialog(AppCompatActivity activity) {
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) names[i] = countries.get(i).getName();
        // The title is fixed English text and the list shows names only, with no flags or search,
        // where the library's dialog shows flag images and can offer a search box.
        new AlertDialog.Builder(activity).setTitle("Select country").setItems(names, (dialog, which) -> {
            if (listener != null) listener.onSelectCountry(countries.get(which));
        }).show();
    }

    public static class Builder {
        private Context context;
        private OnCountryPickerListener listener;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder listener(OnCountryPickerListener listener) {
            this.listener = listener;
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(this);
        }
    }
}
