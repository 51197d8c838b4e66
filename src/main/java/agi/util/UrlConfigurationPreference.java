/*
 * Lets a user edit a ServerConfig (environment, server and sandbox IP and port) in a dialog, and
 * previews the resulting URL against a chosen map of URL templates. The constructor builds the
 * candidate maps from a built-in sample map plus any domains in a raw JSON resource.
 * onCreateDialogView must run first to grab the widgets. onBindDialogView then loads the saved
 * config, wires each widget and refreshes field states and the preview. Every listener writes into
 * the shared urlConfig and rebuilds the preview, and the config reaches shared preferences only
 * when the dialog closes with saveData true.
 */
package agi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import core.urlconfig.UrlMapParser;
import app.util2.ResourceReader;
import app.util2.UrlBuilder;
import app.util2.ServerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Dialog-based preference (think expandable list item) for showing
 * {@link ServerConfig} options.
 */
public class UrlConfigurationPreference extends DialogPreference {

    //////  static initializers
    public static final Map<String, String> urlsByEnvironment = new HashMap<>();
    static {
        // Keys are lowercased enum names, so DEV is stored under "dev"; only DEV has a {port}
        // placeholder, and GOLD and PROD have no {server} placeholder either.
        urlsByEnvironment.put(Environment.DEV.toString().toLowerCase(), "https://dev.{server}.cardsite.example:{port}");
        urlsByEnvironment.put(Environment.WORK.toString().toLowerCase(), "https://work.{server}.cardsite.example");
        urlsByEnvironment.put(Environment.STAGE.toString().toLowerCase(), "https://stage.{server}.cardsite.example");
        urlsByEnvironment.put(Environment.GOLD.toString().toLowerCase(), "https://gold.cardsite.example");
        urlsByEnvironment.put(Environment.PROD.toString().toLowerCase(), "https://www.cardsite.example");
    }


    //////  fields
    // ui fields
    public TextView exampleUrlView;
    /**
     * The widget fields stay null until onCreateDialogView runs, and every setup and update method
     * dereferences them.
     */
    public Spinner exampleMapSpinner;
    public Spinner environmentSpinner;
    public Spinner serverSpinner;
    public EditText sandboxIpField;
    public EditText sandboxPortField;

    /**
     * Shared mutable state: every listener writes into this config and updateExampleUrl reads from
     * it.
     */
    public final ServerConfig urlConfig;
    public final boolean useWebPrefix;
    /**
     * Must name a key of domainMaps, because updateExampleUrl looks it up there; "(sample)" always
     * qualifies since the constructor inserts it.
     */
    public String selectedMap = "(sample)";
    /**
     * A TreeMap keeps map names sorted for the spinner, and "(sample)" sorts before letters and
     * digits because '(' precedes them in ASCII.
     */
    public final Map<String, Map<String, String>> domainMaps;


    //////  constructors
    public UrlConfigurationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get a reference to the config named by the preference's url configuration key
        setPersistent(false);
        // With persistence off, the base class stores no value itself, so storage is left entirely
        // to urlConfig.load and urlConfig.save.
        setDialogLayoutResource(R.layout.url_configuration_preference);
        TypedArray widgetAttrs = context.obtainStyledAttributes(
                attrs, R.styleable.UrlConfigurationPreference);
        // The same key names the ServerConfig, decides the server-name prefix and picks the
        // default map.
        String cfgKey = widgetAttrs.getString(R.styleable.UrlConfigurationPreference_urlConfigurationKey);
        urlConfig = new ServerConfig(cfgKey);

        // server names carry a "web" prefix except for the payments config
        useWebPrefix = !"payments".equals(cfgKey);

        // populate complete set of candidate URL maps
        domainMaps = new TreeMap<>();
        // The sample map is inserted first, so the map spinner always has at least one entry; a
        // JSON domain named "(sample)" would replace it.
        domainMaps.put("(sample)", urlsByEnvironment);

        // If the resource is missing or has no "domains" object, only the sample map is available.
        JSONObject domainsJson = ResourceReader.readJsonResource(context, R.raw.urls);
        if (domainsJson != null && domainsJson.has("domains")) {
            JSONObject jsonUrlData = domainsJson.optJSONObject("domains");
            Iterator<String> domains = jsonUrlData.keys();
            while (domains.hasNext()) {
                String name = domains.next();
                JSONObject domainMap = jsonUrlData.optJSONObject(name);
                Map<String, String> map = UrlMapParser.parseMap(domainMap);
                domainMaps.put(name, map);
            }
        }

        // assume that selected domain is same as config key
        if (domainMaps.containsKey(cfgKey)) {
            // For example, a "payments" key selects a "payments" domain when the JSON defines one;
            // otherwise "(sample)" stays selected.
            selectedMap = cfgKey;
        }
    }


    //////  utility methods
    public final void setupEnvironmentSpinner() {
        // set up the environment selection spinner
        ArrayAdapter<Environment> adapter = new ArrayAdapter<>(getContext(), R.layout.simple_padded_spinner_item, Environment.values());
        environmentSpinner.setAdapter(adapter);
        environmentSpinner.setSelection(adapter.getPosition(urlConfig.getEnvironment()));

        environmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The environment changes which fields are enabled, so field states are refreshed
                // before the preview.
                urlConfig.setEnvironment((Environment) adapterView.getSelectedItem());
                updateFieldStates();
                updateExampleUrl();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // A cleared selection falls back to PROD.
                urlConfig.setEnvironment(Environment.PROD);
                updateFieldStates();
                updateExampleUrl();
            }
        });
    }

    public final void setupMapSpinner() {
        // Names come out in the TreeMap's sorted order, so spinner positions follow alphabetical
        // order.
        String[] mapNames = domainMaps.keySet().toArray(new String[domainMaps.size()]);

        // set up the map selection spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.simple_padded_spinner_item, mapNames);
        exampleMapSpinner.setAdapter(adapter);

        // selectedMap is a candidate *key* in the domain map -- which may not be the current URL map
        exampleMapSpinner.setSelection(adapter.getPosition(selectedMap));
        // With only the sample map there is nothing to choose, so the spinner is disabled.
        exampleMapSpinner.setEnabled(mapNames.length > 1);

        exampleMapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedMap = adapterView.getSelectedItem().toString();
                updateExampleUrl();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedMap = "(sample)";
                updateExampleUrl();
            }
        });
    }

    public final void setupSandboxFields() {
        // set up the sandbox IP/port fields
        sandboxIpField.setText(urlConfig.getSandboxIp());
        // The watcher is added after setText, so filling in the saved value does not write it back
        // or trigger a preview.
        sandboxIpField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit goes straight into urlConfig; cancelled edits are dropped because the
                // next bind reloads the config from preferences.
                urlConfig.setSandboxIp(sandboxIpField.getText().toString());
                updateExampleUrl();
            }
        });

        sandboxPortField.setText(urlConfig.getSandboxPort());
        sandboxPortField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                urlConfig.setSandboxPort(sandboxPortField.getText().toString());
                updateExampleUrl();
            }
        });
    }

    public final void setupServerSpinner() {
        List<String> servers = new ArrayList<>();
        for (int i = 1; i <= 200; i++) {
            // This yields "web1" through "web200", or "1" through "200" when the key is
            // "payments".
            servers.add(String.format("%s%d", (useWebPrefix ? "web" : ""), i));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.simple_padded_spinner_item, servers.toArray(new String[servers.size()]));
        serverSpinner.setAdapter(adapter);
        // Matching is by exact string, so a saved server is preselected only if it uses the same
        // prefix form.
        serverSpinner.setSelection(adapter.getPosition(urlConfig.getServer()));

        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                urlConfig.setServer(adapterView.getSelectedItem().toString());
                updateExampleUrl();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With no selection, the config falls back to the first entry, "web1" or "1".
                urlConfig.setServer(adapter.getItem(0));
                updateExampleUrl();
            }
        });
    }

    public final void updateFieldStates() {
        // certain fields depend on other settings
        Environment env = urlConfig.getEnvironment();
        // The server can be picked only outside production-like environments, and the sandbox IP
        // and port can be edited only in dev.
        serverSpinner.setEnabled(!env.isProductionLike());
        sandboxIpField.setEnabled(env.isDev());
        sandboxPortField.setEnabled(env.isDev());
    }

    public final void updateExampleUrl() {
        // rebuild the url with the fresh config data
        UrlBuilder urlBuilder = urlConfig.getEndpoint(domainMaps.get(selectedMap));
        exampleUrlView.setText(urlBuilder.getUrl());
    }


    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // load persisted configuration
        SharedPreferences prefs = getSharedPreferences();
        // Loading comes before the setup calls so that each widget is preselected from saved
        // values rather than from edits left over from an earlier showing.
        urlConfig.load(prefs);

        // Each setup needs both the loaded config and the widgets, and the two update calls at the
        // end need every widget wired.
        setupMapSpinner();
        setupEnvironmentSpinner();
        setupServerSpinner();
        setupSandboxFields();

        // initial update to "turn off" certain fields
        updateFieldStates();
        updateExampleUrl();
    }

    @Override
    public View onCreateDialogView() {
        View dialogView = super.onCreateDialogView();

        // grab references to the ui elements; they wll not be created until the dialog is shown
        exampleUrlView = dialogView.findViewById(R.id.example_url);
        exampleMapSpinner = dialogView.findViewById(R.id.example_url_maps);
        environmentSpinner = dialogView.findViewById(R.id.environment);
        serverSpinner = dialogView.findViewById(R.id.server);
        sandboxIpField = dialogView.findViewById(R.id.sandbox_ip);
        sandboxPortField = dialogView.findViewById(R.id.sandbox_port);

        return dialogView;
    }

    @Override
    public void onDialogClosed(boolean saveData) {
        super.onDialogClosed(saveData);
        if (saveData) {
            // Only a positive close writes; on cancel the stored preferences stay unchanged.
            urlConfig.save(getSharedPreferences());
        }
    }
}
