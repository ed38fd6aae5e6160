/*
 * Shows a payment form for the element identified by paymentID, with an amount field and an
 * account field. Each edit of the amount recomputes the commission and the amount to be credited.
 * The account field can follow an input mask taken from the element's Config. onCreateView finds
 * that Config and the id-0 Config in CommonOperations.peConfigModel and fills the element's null
 * fields from the id-0 one. beforeChange and afterChange share stringForReplace and symbolToAdd to
 * rebuild the masked text and its placeholder. nextStep extracts the account and starts a
 * ValidateCert request, and onTaskCompleted reads CommonOperations.validateTable to open
 * ContinuePayment or show the error.
 */
package dalvolia.app3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import dalvolia.app3.Models.ComissionInfoModel;
import dalvolia.app3.Models.Commission;
import dalvolia.app3.Models.Config;
import dalvolia.app3.Models.Validate;
import dalvolia.app3.Requests.ValidateCert;

import java.util.Vector;

public class PaymentScreen extends Fragment implements OnTaskCompleted{
    String account = null;
    ComissionInfoModel commissionInfo = null;
    Config config = null;
    String headTitle = null;
    /**
     * Last fee computed by setupCommission(); it is reset to 0 at the start of every call.
     */
    double commissionValue = 0;
    public double money = 0;
    Validate validation;
    /**
     * Mask separator queued by beforeChange for afterChange to append; afterChange clears it after
     * use.
     */
    String symbolToAdd = "";
    /**
     * Fixed mask prefix before the first '$'; onCreateView resets it before rebuilding, so a
     * recreated view does not append the prefix twice.
     */
    String prepareMask = "";

    EditText cash_text;
    EditText phone_text;
    EditText placeholder;
    TextView money_submit;
    TextView comission_label;
    TextView enter_phone;
    TextView minPayLabel;

    SharedPreferences settings;
    Button favorites;

    /**
     * Selects the config, the commission rules and the favorites entry; a successful validation
     * may replace it with the returned payElemntID.
     */
    int paymentID;

    TextWatcher watcher;

    /**
     * Amount to be credited: money minus commission, 0 when below minPay, capped at maxPay.
     */
    public double submitMoney;
    public String menuName;

    public PaymentScreen()
    {
    }

    /**
     * The system recreates fragments through the no-arg constructor, so this id survives
     * recreation only through onSaveInstanceState and onCreate.
     */
    public PaymentScreen(int id)
    {
        this.paymentID = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen that the system recreates gets back its element and name.
        if (savedInstanceState != null) {
            paymentID = savedInstanceState.getInt("paymentID");
            menuName = savedInstanceState.getString("menuName");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("paymentID", paymentID);
        outState.putString("menuName", menuName);
    }

    Button next_step;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView =  inflater.inflate(R.layout.payment_screen, null);
        settings
                = getActivity().getSharedPreferences(CommonOperations.PREFS_NAME,
                Context.MODE_PRIVATE);
        // Setup UI
        favorites = (Button) rootView.findViewById(R.id.favorites);
        // Favorites holds ids as strings, so the int id is turned into a string before every
        // lookup.
        if(CommonOperations.favorites.contains("" + paymentID))
            favorites.setText("Удалить из избранного");

        prepareMask = "";
        TextView menu_name = (TextView) rootView.findViewById(R.id.menu_name);
        menu_name.setText(menuName);
        // Each click toggles membership and stores the whole favorites collection as JSON under
        // "favorites"; commit writes synchronously.
        favorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor
                        = settings.edit();
                Gson gson = new Gson();
                if(CommonOperations.favorites.contains(""+paymentID))
                {
                    CommonOperations.favorites.remove(""+paymentID);
                    favorites.setText("В избранное");
                }
                else
                {
                    CommonOperations.favorites.add(""+paymentID);
                    favorites.setText("Удалить из избранного");
                }
                editor.putString("favorites", gson.toJson(CommonOperations.favorites));
                editor.commit();
            }
        });
        enter_phone = (TextView) rootView.findViewById(R.id.enter_phone);
        minPayLabel = (TextView) rootView.findViewById(R.id.minPay_label);
        cash_text = (EditText) rootView.findViewById(R.id.cash_text);
        phone_text = (EditText) rootView.findViewById(R.id.phone_text);
        placeholder = (EditText) rootView.findViewById(R.id.placeholder);
        money_submit = (TextView) rootView.findViewById(R.id.money_submit);
        comission_label = (TextView) rootView.findViewById(R.id.comission_label);

        next_step = (Button) rootView.findViewById(R.id.next_step);
        next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep(v);
            }
        });


        money_submit.setText("Будет зачислено: 0.0 "+ CommonOperations.moneyLocale);
        comission_label.setText("Комиссия: 0.0 "+CommonOperations.moneyLocale);

        // The config whose id equals paymentID becomes config, and the last such match wins; the
        // id-0 entry becomes the source of defaults.
        Config zeroConfig = null;
        for(int i = 0; i < CommonOperations.peConfigModel.configs.length; i++)
        {
            if(CommonOperations.peConfigModel.configs[i].id == paymentID)
            {
                config = CommonOperations.peConfigModel.configs[i];
            }
            if(CommonOperations.peConfigModel.configs[i].id == 0)
            {
                zeroConfig = CommonOperations.peConfigModel.configs[i];
            }
        }
        // With no matching entry, an empty Config is used, so each field updateConfig copies comes
        // from the id-0 entry.
        if(config == null)
        {
            config = new Config();
        }
        updateConfig(zeroConfig, config);

        // With start page "input", both the account field and its placeholder accept digits only.
        if(config.StartPage.equals("input"))
        {
            phone_text.setInputType(InputType.TYPE_CLASS_NUMBER);
            placeholder.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // The placeholder shows the mask with '_' at each input position as a template behind the
        // field; an empty mask hides it.
        final String tempMask = config.mask.replace("$","_");
        if(tempMask.equals(""))
        {
            placeholder.setVisibility(View.GONE);
        }

        placeholder.setText(tempMask);
        placeholder.setEnabled(false);

        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            placeholder.setVisibility(View.GONE);
        }

        enter_phone.setText(config.headRu);

        cash_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setupCommission also sets submitMoney, which is clamped to maxPay again here
                // before display.
                comission_label.setText("Комиссия: "+setupCommission() + " " + CommonOperations.moneyLocale);
                if(submitMoney > config.maxPay)
                {
                    submitMoney = config.maxPay;
                    money_submit.setText("Будет зачислено: "+ submitMoney + " " + CommonOperations.moneyLocale);
                }
                else
                {

                    money_submit.setText("Будет зачислено: "+ submitMoney + " " + CommonOperations.moneyLocale);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Fixed prefix of the mask, up to the first input position
        int i = 0;
        // For mask "+7($$$)" the loop stops at index 3, so prepareMask is "+7(" and user input
        // starts at position 3.
        for(; i < config.mask.length(); i++)
        {
            if(config.mask.substring(i, i + 1).equals("$"))
                break;
            prepareMask+=config.mask.charAt(i);
        }

        // With a mask, the length limit is the mask length and the field starts with the prefix,
        // with cursor and long-click off so edits happen at the end. Without a mask, maxLen is
        // parsed as an int and throws NumberFormatException if it is not one.
        int maxLength;
        if(!config.mask.equals(""))
        {
            maxLength = config.mask.length();
            phone_text.setText(prepareMask);
            phone_text.setCursorVisible(false);
            phone_text.setLongClickable(false);
        }
        else
        {
            maxLength = Integer.parseInt(config.maxLen);
        }
        phone_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        // Positions below this belong to the fixed prefix; beforeChange moves edits there to the
        // end of the text.
        final int fixedPosition = prepareMask.length();

        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeChange(start, count, after, fixedPosition);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                afterChange(s, tempMask);
            }
        };

        // Only a masked field gets the mask watcher, so unmasked input is left as typed.
        if(!config.mask.equals(""))
            phone_text.addTextChangedListener(watcher);

        minPayLabel.setText("Минимальная сумма пополнения: " + config.minPay + " " + CommonOperations.moneyLocale);
        return rootView;
    }

    String stringForReplace;

    /**
     * Runs before each edit of the masked field. A deletion (count > 0) sets stringForReplace to
     * the truncated text. An insertion (after > 0) may queue the next mask separator in
     * symbolToAdd and clears stringForReplace, so afterChange keeps the typed text.
     */
    private void beforeChange(int start, int count, int after, int fixedPosition)
    {
        String charToDelete = config.mask.charAt(start) + "";
        // An edit inside the prefix is treated as one at the end of the text.
        if(start < fixedPosition){
            start = (phone_text.getText().toString()).length();
        }

        if(count > 0 && start >= fixedPosition)
        {
            // Deleting a separator also removes the character before it. With mask "+7($$$)", text
            // "+7(123)" and start 6 at ")", the result is "+7(12".
            if(charToDelete.equals("(") || charToDelete.equals(")") || charToDelete.equals("-") || charToDelete.equals("+"))
            {
                if(start==fixedPosition)
                {
                    stringForReplace = phone_text.getText().toString().substring(0,start);
                }
                else
                {
                    stringForReplace = phone_text.getText().toString().substring(0,start-1);
                }

            }
            else
            {
                // Deleting at a '$' position cuts the text at start; other mask characters leave
                // the text unchanged.
                if(charToDelete.equals("$"))
                {
                    stringForReplace = phone_text.getText().toString().substring(0,start);
                }
                else{
                    stringForReplace = phone_text.getText().toString();
                }
            }

        }

        // Typing a character whose next mask position is a separator queues that separator. With
        // mask "+7($$$)" and the third digit typed at start 5, mask[6] is ")", so the text becomes
        // "+7(123)".
        if(after > 0)
        {
            if((start + 1 < config.mask.length()) && ((config.mask.charAt(start+1) + "").equals("(")
                    || (config.mask.charAt(start+1) + "").equals(")")
                    || (config.mask.charAt(start+1) + "").equals("-")
                    || (config.mask.charAt(start+1) + "").equals("+")))

            {
                symbolToAdd = config.mask.charAt(start+1) +"";
            }
            stringForReplace = null;
        }
    }

    /**
     * The watcher is removed around setText so that its own change does not re-enter beforeChange
     * and afterChange. The text is set to the pending value plus any queued separator, and the
     * cursor goes to the end. The placeholder is then rebuilt as prefix, typed characters, then
     * the rest of tempMask. Example: tempMask "+7(___)" and text "+7(12" give "+7(12_)".
     */
    private void afterChange(Editable s, String tempMask)
    {
        phone_text.removeTextChangedListener(watcher);
        if(stringForReplace == null)
            stringForReplace = s.toString();
        stringForReplace+=symbolToAdd;
        symbolToAdd = "";
        phone_text.setText(stringForReplace);
        phone_text.setSelection(phone_text.length());
        phone_text.addTextChangedListener(watcher);

        String tempString = prepareMask;

        String partToAdd = phone_text.getText().toString();
        for(int i = prepareMask.length(); i < phone_text.length(); i++)
        {
            tempString += partToAdd.charAt(i);
        }

        tempString+=tempMask.substring(tempString.length());
        placeholder.setText(tempString);
    }


    /**
     * Copies each listed field only where the target's is null, so element settings override the
     * id-0 defaults; fields not listed, such as sendMask, are not inherited.
     */
    public void updateConfig(Config from, Config to)
    {
        if(to.headRu == null)
            to.headRu = from.headRu;
        if(to.StartPage == null)
            to.StartPage = from.StartPage;
        if(to.mask == null)
            to.mask = from.mask;
        if(to.maxLen == null)
            to.maxLen = from.maxLen;
        if(to.minLen == null)
            to.minLen = from.minLen;
        if(to.regExp == null)
            to.regExp = from.regExp;
        if(to.regExpRu == null)
            to.regExpRu = from.regExpRu;
        if(to.minPay == null)
            to.minPay = from.minPay;
        if(to.maxPay == null)
            to.maxPay = from.maxPay;
    }

    /**
     * Parses the amount and finds this element's rule set once, caching it in commissionInfo. It
     * keeps the rules whose range [minValue, maxValue) holds the amount, sorts them by upToHour,
     * and applies the first with upToHour of at least 11, falling back to the first sorted rule. A
     * non-numeric amount throws NumberFormatException.
     */
    public String setupCommission()
    {
        Vector matchingCommissions = new Vector();
        commissionValue = 0;
        if(cash_text.length() > 0)
            money = Double.parseDouble(cash_text.getText().toString());
        else
            money = 0;
        if(commissionInfo == null)
        {
            for(int i = 0; i < CommonOperations.comissionsList.comissionInfo.length; i++)
            {
                if(CommonOperations.comissionsList.comissionInfo[i].id == paymentID)
                    commissionInfo = CommonOperations.comissionsList.comissionInfo[i];
            }
        }

        if(commissionInfo != null)
        {
            for(int i = 0; i < commissionInfo.commissions.length; i++)
            {
                if(money >= commissionInfo.commissions[i].minValue
                        && (money < commissionInfo.commissions[i].maxValue))
                    matchingCommissions.addElement(commissionInfo.commissions[i]);
            }

            if(matchingCommissions.size() > 0)
            {

                Commission[] sortedCommissions = sort(matchingCommissions);
                for(int i = 0; i < sortedCommissions.length; i++)
                {
                    Commission selectedCommission = sortedCommissions[i];
                    // Example: matching rules with upToHour 8 and 14 select the 14 one; with only
                    // 8, none qualifies and the fallback applies.
                    if(11 <= sortedCommissions[i].upToHour)
                    {
                        commissionValue = setupCommission(selectedCommission);
                        break;
                    }
                }

                // sortedCommissions always has at least one element here, because sort always adds
                // the first rule it is given.
                if(commissionValue == 0)
                {
                    // A selected rule whose fee is exactly 0 also reaches this fallback, which
                    // then applies the lowest-upToHour rule.
                    Commission selectedCommission = sortedCommissions[0];
                    commissionValue = setupCommission(selectedCommission);
                }
            }
        }

        // An empty or zero amount always gives zero fee, even when a rule has a minLevel or fixed
        // fee.
        if(money == 0)
            commissionValue = 0;

        // Example: amount 100 and a unit-1 rule of 2 with minLevel 5 give fee 5, so submitMoney is
        // 95. Over maxPay, cash_text is rewritten to the cap, which fires the amount watcher and
        // this method again.
        submitMoney = money - commissionValue;
        if(submitMoney < config.minPay)
            submitMoney = 0;
        else if(submitMoney > config.maxPay)
        {
            submitMoney = config.maxPay;
            cash_text.setText(""+submitMoney);
        }
        return "" + commissionValue;
    }

    /**
     * Unit 1 takes commission as a percentage of money, clamped to [minLevel, maxLevel]; any other
     * unit uses commission as a fixed fee. Example: money 1000 and commission 1.5 give 15 before
     * clamping.
     */
    public double setupCommission(Commission selectedCommission)
    {
        double localCommissionValue = 0;
        if(selectedCommission.unit == 1)
        {
            localCommissionValue = (money/100)*selectedCommission.commission;
            if(localCommissionValue < selectedCommission.minLevel)
            {
                localCommissionValue = selectedCommission.minLevel;
            }
            else if(localCommissionValue > selectedCommission.maxLevel)
            {
                localCommissionValue = selectedCommission.maxLevel;
            }
        }
        else
        {
            localCommissionValue = selectedCommission.commission;
        }
        return localCommissionValue;
    }

    /**
     * Insertion sort by ascending upToHour. A rule whose upToHour equals one already kept is
     * dropped, so only the earliest of each upToHour survives; the first input rule is always
     * kept.
     */
    public Commission[] sort(Vector a){
        Vector temp = new Vector();
        for(int i = 0; i < a.size(); i++)
        {
            Commission tempCommission = (Commission) a.elementAt(i);
            int j;
            for(j = 0; j < temp.size(); j++)
            {
                int result = 0;
                if(tempCommission.upToHour < ((Commission)temp.elementAt(j)).upToHour)
                    result = -1;
                else if(tempCommission.upToHour > ((Commission)temp.elementAt(j)).upToHour)
                    result = 1;
                if(result < 0)
                {
                    temp.insertElementAt(tempCommission, j);
                    break;
                }
                else if(result == 0)
                {
                    break;
                }
            }
            // No smaller or equal upToHour was found, so the rule goes at the end.
            if(j>=temp.size())
            {
                temp.addElement(tempCommission);
            }
        }
        Commission[] c = new Commission[temp.size()];
        temp.copyInto(c);
        return c;
    }
    /**
     * A nonzero submitMoney is required; 0 means the amount is below minPay and only an alert is
     * shown.
     */
    public void nextStep(View v)
    {
        if(cash_text.length() > 0)
        {
            if(submitMoney==0)
            {
                CommonOperations.showAlert(getActivity(),"Ошибка","Минимальное пополнение = " + config.minPay+ " " + CommonOperations.moneyLocale);
            }
            else
            {
                account = phone_text.getText().toString();
                // With a mask, only the characters typed at '$' positions are sent. Example: mask
                // "+7($$$)" and text "+7(123)" give "123", and "+7(12" gives "12".
                if(!config.mask.equals(""))
                {
                    account = "";
                    String temp = phone_text.getText().toString();
                    for(int i=0;i<config.mask.length() && i<temp.length();i++)
                    {
                        if((config.mask.charAt(i)+"").equals("$"))
                            account+=temp.charAt(i);
                    }
                }
                CommonOperations.showProgressDialog(getActivity(), "Проверка аккаунта...");
                // This fragment is the callback, so onTaskCompleted runs when validation ends.
                ValidateCert request = new ValidateCert(this,paymentID+"",account);
                request.execute();
            }
        }
        else{
            // Here the amount is always empty, so the phone message wins when both fields are
            // blank.
            if(phone_text.length() == 0)
                CommonOperations.showAlert(getActivity(),"Ошибка", "Введите телефон");
            else if(cash_text.length() == 0)
                CommonOperations.showAlert(getActivity(),"Ошибка", "Введите сумму пополнения");
        }
    }

    /**
     * The outcome is read from validateTable under the key "true" or "false". The first
     * ";"-separated part of the message becomes the sub-payment name. If sendMask is "true", the
     * full masked text replaces the extracted account. setupCommission is run again so the fee and
     * total match the current amount. The transaction is added to the back stack so Back returns
     * here.
     */
    @Override
    public void onTaskCompleted(String requestName) {
        CommonOperations.dismissDialog();
        if(CommonOperations.validateTable.containsKey("true"))
        {
            validation = (Validate) CommonOperations.validateTable.get("true");

            String subPaymentName = CommonOperations.split(validation.message, ";")[0];
            if(validation.payElemntID!=null)
            {
                paymentID = Integer.parseInt(validation.payElemntID);
            }

            if(config.sendMask != null)
            {
                if(config.sendMask.equals("true"))
                {
                    account = phone_text.getText().toString();
                }
            }

            ContinuePayment continuePayment = new ContinuePayment(true, subPaymentName, account);
            continuePayment.cash = Double.parseDouble(cash_text.getText().toString());
            continuePayment.comission = setupCommission()+" "+CommonOperations.moneyLocale;
            continuePayment.total = submitMoney;
            continuePayment.paymentID = paymentID;
            continuePayment.serviceName = menuName;
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            CommonOperations.setAnimation(transaction);
            transaction.replace(R.id.nav_fragment, continuePayment);
            transaction.addToBackStack(null);
            transaction.commit();
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
        else
        {
            validation = (Validate) CommonOperations.validateTable.get("false");
            CommonOperations.showAlert(getActivity(), "Ошибка", validation.message);
        }
    }

    /**
     * The dot is unescaped, so any single character may separate the parts: "-3.5" and "3,5"
     * match, "3." does not.
     */
    public static boolean isNumeric(String str)
    {
        return str.matches("-?\\d+(.\\d+)?");
    }

    @Override
    public void saveString(String name, String value) {

    }

    @Override
    public void showMessage(String message) {
        CommonOperations.showAlert(getActivity(), "Ошибка", message);
    }

}
