/*
 * Lets the user pick a country from a list of radio buttons. On creation it checks the button that
 * matches CommonUtils.getServerCountry, falling back to the none option. Only after that does it
 * install a listener that writes each new choice through CommonUtils.setDebugCountry, as a
 * two-letter code or an empty string for none. The back view just finishes the activity. Each
 * country is tied to its code in two places, the initial switch and the listener chain, and those
 * two must stay in step.
 */
package gs.template.common.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import gs.template.common.R;
import gs.template.util.CommonUtils;

public class CountryChooseActivity extends Activity {

    /**
     * Source of the change events; the buttons below are looked up once in initViews and are only
     * used to set the checked state.
     */
    RadioGroup countryGroup;

    /**
     * Field order is irrelevant; a button's country code is fixed only by the switch and listener
     * branches below.
     */
    RadioButton usButton;
    RadioButton gbButton;
    RadioButton frButton;
    RadioButton deButton;
    RadioButton myButton;
    RadioButton saButton;
    RadioButton ptButton;

    RadioButton russiaButton;
    RadioButton canadaButton;
    RadioButton brazilButton;
    RadioButton mexicoButton;
    RadioButton indonesiaButton;
    RadioButton argentinaButton;
    RadioButton indiaButton;
    RadioButton pakistanButton;
    RadioButton thailandButton;
    RadioButton singaporeButton;
    RadioButton chinaButton;

    /**
     * The no-country option: it writes an empty code, and on read it is the fallback for empty,
     * SYSTEM or unrecognised values.
     */
    RadioButton noneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must define every id used in initViews; otherwise findViewById returns null
        // and the later setChecked calls throw.
        setContentView(R.layout.activity_country_choose);
        initViews();
    }

    /**
     * Called once from onCreate; the steps run in a required order: find the views, set the
     * initial check, then attach the listeners.
     */
    private void initViews() {
        countryGroup = findViewById(R.id.rg_country);

        usButton = findViewById(R.id.rb_country_us);
        gbButton = findViewById(R.id.rb_country_gb);
        frButton = findViewById(R.id.rb_country_fr);
        deButton = findViewById(R.id.rb_country_de);
        myButton = findViewById(R.id.rb_country_my);
        saButton = findViewById(R.id.rb_country_sa);
        ptButton = findViewById(R.id.rb_country_pt);

        canadaButton = findViewById(R.id.rb_country_canada);
        brazilButton = findViewById(R.id.rb_country_brazil);
        mexicoButton = findViewById(R.id.rb_country_mexico);
        indonesiaButton = findViewById(R.id.rb_country_indonesia);
        argentinaButton = findViewById(R.id.rb_country_argentina);
        indiaButton = findViewById(R.id.rb_country_india);
        pakistanButton = findViewById(R.id.rb_country_PK);
        thailandButton = findViewById(R.id.rb_country_TH);
        singaporeButton = findViewById(R.id.rb_country_SG);
        russiaButton = findViewById(R.id.rb_country_russia);
        chinaButton = findViewById(R.id.rb_country_china);

        noneButton = findViewById(R.id.rb_country_none);

        String serverCountry = CommonUtils.getServerCountry();
        // isEmpty covers null as well, which matters because a switch on a null String throws
        // NullPointerException.
        if (TextUtils.isEmpty(serverCountry)) {
            noneButton.setChecked(true);
        } else {
            // Codes match case-sensitively, so "PK" checks pakistanButton, but "pk" falls to the
            // default branch and selects none.
            switch (serverCountry) {
                case "US":
                    usButton.setChecked(true);
                    break;
                case "GB":
                    gbButton.setChecked(true);
                    break;
                case "FR":
                    frButton.setChecked(true);
                    break;
                case "DE":
                    deButton.setChecked(true);
                    break;
                case "MY":
                    myButton.setChecked(true);
                    break;
                case "SA":
                    saButton.setChecked(true);
                    break;
                case "PT":
                    ptButton.setChecked(true);
                    break;
                case "CA":
                    canadaButton.setChecked(true);
                    break;
                case "BR":
                    brazilButton.setChecked(true);
                    break;
                case "MX":
                    mexicoButton.setChecked(true);
                    break;
                case "ID":
                    indonesiaButton.setChecked(true);
                    break;
                case "AR":
                    argentinaButton.setChecked(true);
                    break;
                case "IN":
                    indiaButton.setChecked(true);
                    break;
                case "PK":
                    pakistanButton.setChecked(true);
                    break;
                case "TH":
                    thailandButton.setChecked(true);
                    break;
                case "SG":
                    singaporeButton.setChecked(true);
                    break;
                case "RU":
                    russiaButton.setChecked(true);
                    break;
                case "CN":
                    chinaButton.setChecked(true);
                    break;
                // SYSTEM shares the default branch, so it shows the same none option as any
                // unknown code.
                case "SYSTEM":
                default:
                    noneButton.setChecked(true);
                    break;
            }
        }

        // Registered after the initial check, so that showing the current country does not call
        // setDebugCountry.
        countryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Calling setChecked on a button that is already checked changes no state, so it
                // does not re-enter this listener; an id with no branch here writes nothing.
                if (checkedId == R.id.rb_country_us) {
                    usButton.setChecked(true);
                    CommonUtils.setDebugCountry("US");
                } else if (checkedId == R.id.rb_country_gb) {
                    gbButton.setChecked(true);
                    CommonUtils.setDebugCountry("GB");
                } else if (checkedId == R.id.rb_country_fr) {
                    frButton.setChecked(true);
                    CommonUtils.setDebugCountry("FR");
                } else if (checkedId == R.id.rb_country_de) {
                    deButton.setChecked(true);
                    CommonUtils.setDebugCountry("DE");
                } else if (checkedId == R.id.rb_country_my) {
                    myButton.setChecked(true);
                    CommonUtils.setDebugCountry("MY");
                } else if (checkedId == R.id.rb_country_sa) {
                    saButton.setChecked(true);
                    CommonUtils.setDebugCountry("SA");
                } else if (checkedId == R.id.rb_country_pt) {
                    ptButton.setChecked(true);
                    CommonUtils.setDebugCountry("PT");
                } else if (checkedId == R.id.rb_country_canada) {
                    canadaButton.setChecked(true);
                    CommonUtils.setDebugCountry("CA");
                } else if (checkedId == R.id.rb_country_brazil) {
                    brazilButton.setChecked(true);
                    CommonUtils.setDebugCountry("BR");
                } else if (checkedId == R.id.rb_country_mexico) {
                    mexicoButton.setChecked(true);
                    CommonUtils.setDebugCountry("MX");
                } else if (checkedId == R.id.rb_country_indonesia) {
                    indonesiaButton.setChecked(true);
                    CommonUtils.setDebugCountry("ID");
                } else if (checkedId == R.id.rb_country_argentina) {
                    argentinaButton.setChecked(true);
                    CommonUtils.setDebugCountry("AR");
                } else if (checkedId == R.id.rb_country_india) {
                    indiaButton.setChecked(true);
                    CommonUtils.setDebugCountry("IN");
                } else if (checkedId == R.id.rb_country_PK) {
                    pakistanButton.setChecked(true);
                    CommonUtils.setDebugCountry("PK");
                } else if (checkedId == R.id.rb_country_russia) {
                    russiaButton.setChecked(true);
                    CommonUtils.setDebugCountry("RU");
                }  else if (checkedId == R.id.rb_country_SG) {
                    singaporeButton.setChecked(true);
                    CommonUtils.setDebugCountry("SG");
                } else if (checkedId == R.id.rb_country_TH) {
                    thailandButton.setChecked(true);
                    CommonUtils.setDebugCountry("TH");
                } else if (checkedId == R.id.rb_country_china) {
                    chinaButton.setChecked(true);
                    CommonUtils.setDebugCountry("CN");
                } else if (checkedId == R.id.rb_country_none) {
                    noneButton.setChecked(true);
                    // None stores an empty string, which the isEmpty check above would show as
                    // none if getServerCountry returned it.
                    CommonUtils.setDebugCountry("");
                }
            }
        });

        // Leaving the screen does not undo a choice, because each change is already written when
        // it is made.
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
