/*
 * Contract form fragment that collects a name, QQ number, ID card number, bank card number,
 * account holder name and bank city, and hands them to its host. The host must implement
 * ContractFragmentListener. It is captured in onAttach and cleared in onDetach, and every toast,
 * city pick, data load and step change goes through it. A shared TextWatcher and setBankCityText
 * keep the next button enabled only while all six fields are non-empty. Pressing next runs
 * submitInfo, which checks the fields in order and stops at the first failure with a toast. On
 * success it stores the values on the host and asks it to advance.
 */
package com.dorrezo.writer.ui.book.contract.info.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.ValidatorUtils;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.UserInfoResponse;
import com.dorrezo.writer.ui.book.contract.ContractInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ContractInfoFragment extends BaseContractFragment implements View.OnClickListener {

    EditText nameEdit;
    EditText qqEdit;
    EditText certCodeEdit;
    EditText bankCardEdit;
    EditText bankNameEdit;
    TextView bankCityView;
    View buttonLayout;
    View nextButton;
    /**
     * Null before onAttach and after onDetach, so callers check it before use.
     */
    ContractFragmentListener fragmentListener;
    /**
     * One watcher shared by the five edit fields, so any text change re-evaluates the next button.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateNextButton();
        }
    };


    /*****************验证身份证件**********************/

    String[] checkCodes = { "1", "0", "x", "9", "8", "7", "6", "5", "4", "3", "2" };
    /**
     * Per-position multipliers for the first 17 digits of an ID number. The weighted sum mod 11
     * indexes checkCodes to give the expected 18th character, where index 2 is the letter x.
     */
    String[] weights = { "7", "9", "10", "5", "8", "4", "2", "1", "6", "3", "7", "9", "10", "5", "8", "4", "2" };


    /**
     * Checks in field order and returns at the first failure after exactly one toast: name at
     * least 2 characters, QQ non-empty and numeric, ID card via validateIdCard, bank card, account
     * holder at least 2 characters, city chosen, then name equal to holder name.
     */
    private void submitInfo() {
        // Every toast goes through the host, so without one nothing can be reported and nothing is
        // submitted.
        if (fragmentListener == null) {
            return;
        }

        String username = nameEdit.getText().toString();
        if (TextUtils.isEmpty(username) || username.length() < 2) {
            fragmentListener.showFragmentToast("\u771f\u5b9e\u59d3\u540d\u652f\u63012-15\u4e2a\u6c49\u5b57\uff0c\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u59d3\u540d!");
            return;
        }

        String qq = qqEdit.getText().toString();
        if (TextUtils.isEmpty(qq)) {
            fragmentListener.showFragmentToast("QQ\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a!");
            return;
        }

        if (!ValidatorUtils.isNumeric(qq)) {
            fragmentListener.showFragmentToast("QQ\u53f7\u7801\u652f\u63011-15\u4f4d\u6570\u5b57\uff0c\u8bf7\u586b\u5199\u6b63\u786e\u7684QQ\u53f7!");
            return;
        }

        String certCode = certCodeEdit.getText().toString();
        // No toast here because validateIdCard shows its own on failure.
        if (!validateIdCard(certCode)) {
            return;
        }

        String bankAccount = bankCardEdit.getText().toString();
        if (!ValidatorUtils.isBankCard(bankAccount)) {
            fragmentListener.showFragmentToast("\u94f6\u884c\u5361\u53f7\u4e0d\u5408\u6cd5\uff0c\u8bf7\u8f93\u5165\u6b63\u786e\u5361\u53f7!");
            return;
        }

        String userBankName = bankNameEdit.getText().toString();
        if (TextUtils.isEmpty(userBankName) || userBankName.length() < 2) {
            fragmentListener.showFragmentToast("\u5f00\u6237\u4eba\u59d3\u540d\u81f3\u5c112\u4e2a\u5b57\u7b26!");
            return;
        }

        // The city text only has to be non-empty here; it is not among the values passed to
        // setContractInfo.
        String cityInfo = bankCityView.getText().toString();
        if (TextUtils.isEmpty(cityInfo)) {
            fragmentListener.showFragmentToast("\u8bf7\u9009\u62e9\u5f00\u6237\u7701\u4efd\u548c\u5730\u7ea7\u5e02!");
            return;
        }

        // Exact, case-sensitive comparison of untrimmed text, so a trailing space typed in only
        // one field fails here.
        if (!username.equals(userBankName)) {
            fragmentListener.showFragmentToast("\u4f5c\u5bb6\u771f\u5b9e\u59d3\u540d\u548c\u94f6\u884c\u5361\u5f00\u6237\u4eba\u59d3\u540d\u4e0d\u4e00\u81f4!");
            return;
        }

        // Only reached when every check above passed.
        fragmentListener.setContractInfo(username, qq, certCode, bankAccount, userBankName);
        fragmentListener.next();

    }

    /**
     * Enables next only when all six fields hold some text. Content is not validated here; that
     * waits for submitInfo. Needs the views bound by onCreateView.
     */
    private void updateNextButton() {
        if (TextUtils.isEmpty(nameEdit.getText().toString())
                || TextUtils.isEmpty(qqEdit.getText().toString())
                || TextUtils.isEmpty(certCodeEdit.getText().toString())
                || TextUtils.isEmpty(bankCardEdit.getText().toString())
                || TextUtils.isEmpty(bankNameEdit.getText().toString())
                || TextUtils.isEmpty(bankCityView.getText().toString())
        ) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    /**
     * Carries an empty arguments bundle; this fragment reads no arguments.
     */
    public static ContractInfoFragment newInstance() {

        Bundle args = new Bundle();

        ContractInfoFragment fragment = new ContractInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Accepts a 15- or 18-character ID number and shows a toast on each failure, so
     * fragmentListener must be non-null. A 15-digit number is widened to 17 digits by inserting
     * "19" after the first six, e.g. 110105491231002 becomes 11010519491231002 with birth year
     * 1949. An 18-character number keeps its first 17 characters, which must all be digits.
     */
    public boolean validateIdCard(String input) {
        if (!(input.length() == 15 ||  input.length() == 18)) {
            fragmentListener.showFragmentToast("\u8eab\u4efd\u8bc1\u4e0d\u5408\u6cd5\uff0c\u8bf7\u786e\u4fdd\u8eab\u4efd\u8bc1\u53f7\u7801\u4e3a15\u621618!");
            return false;
        }

        String idCard = "";
        if (input.length() == 18) {
            idCard = input.substring(0, 17);
        } else if (input.length() == 15) {
            idCard = input.substring(0, 6) + "19" + input.substring(6, 15);
        }
        // Only the 18th character may be non-numeric; any letter in the 17-character body fails
        // here.
        if (!ValidatorUtils.isNumeric(idCard)) {
            fragmentListener.showFragmentToast("\u8eab\u4efd\u8bc1\u4e0d\u5408\u6cd5\uff0c\u8bf7\u786e\u4fdd\u8eab\u4efd\u8bc1\u53f7\u7801\u4e3a15\u621618!");
            return false;
        }

        // Characters 6 to 9 of the 17-digit body hold the birth year, and years more than 200
        // before the current one are rejected.
        String year = idCard.substring(6, 10);

        Calendar cal = new GregorianCalendar();
        int curYear = cal.get(Calendar.YEAR);

        int iCurYear = NumberUtils.parseInt(year);
        if (curYear - iCurYear > 200) {// 不能有200岁的吧
            fragmentListener.showFragmentToast("\u8eab\u4efd\u8bc1\u4e0d\u5408\u6cd5\uff0c\u8bf7\u786e\u4fdd\u8eab\u4efd\u8bc1\u53f7\u7801\u4e3a15\u621618!");
            return false;
        }

        // 检验最后一位结尾的生成
        int iSum = 0;
        // Each character is a digit here, as checked above, so digit i is multiplied by weights[i]
        // and summed.
        for (int i = 0; i < 17; i++) {
            iSum += Integer.parseInt(String.valueOf(idCard.charAt(i))) * Integer.parseInt(weights[i]);
        }

        // Worked example: a sum of 189 leaves remainder 2, so the expected check character is x,
        // and equalsIgnoreCase lets a typed X match.
        int remainder = iSum % 11;
        String retStr = checkCodes[remainder];
        String checkResult = idCard + retStr;
        // Only 18-character input carries a check character to compare, so a 15-digit number
        // passes once the year check succeeds.
        if (input.length() == 18) {// 匹配
            if (!checkResult.equalsIgnoreCase(input)) {
                fragmentListener.showFragmentToast("\u8eab\u4efd\u8bc1\u4e0d\u5408\u6cd5\uff0c\u8bf7\u786e\u4fdd\u8eab\u4efd\u8bc1\u53f7\u7801\u4e3a15\u621618!");
                return false;
            }
        }

        return true;
    }


    /**
     * The city view has no text watcher, so the next button is re-evaluated explicitly after
     * setting it.
     */
    public void setBankCityText(String cityString) {
        bankCityView.setText(cityString);
        updateNextButton();
    }

    /**
     * Casts to Button, so btn_next in the layout must be a Button. Does nothing before views are
     * bound.
     */
    public void setNextButtonText(String text) {
        if (nextButton != null) {
            Button button = (Button) nextButton;
            button.setText(text);
        }

    }

    /**
     * Fails fast with a RuntimeException unless the host context implements
     * ContractFragmentListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (context instanceof ContractFragmentListener) {
            fragmentListener = (ContractFragmentListener) context;
        }  else {
            throw new RuntimeException(context.toString() + " must implement BaseContractInterface");
        }

    }

    /**
     * Ignores rapid repeat taps via ClickUtils and any tap while detached. The city row asks the
     * host to pick a city, and next runs full validation.
     */
    @Override
    public void onClick(View view) {
        if (ClickUtils.isDoubleClick()) {
            return;
        }

        if (fragmentListener == null) {
            return;
        }

        int id = view.getId();
        if (id == R.id.ll_city) {
            fragmentListener.chooseCity();

        } else if (id == R.id.btn_next) {
            submitInfo();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Views are bound here, so methods that touch the fields only work after this has run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contract_info, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Dropping the host makes later clicks and loadData no-ops.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    /**
     * Only the five edit fields get the shared watcher. City text is set only through
     * setBankCityText or the fill methods, after the host handles the city-row click.
     */
    private void bindViews(View rootView) {
        nameEdit = rootView.findViewById(R.id.et_tname);
        nameEdit.addTextChangedListener(textWatcher);
        qqEdit = rootView.findViewById(R.id.et_qq);
        qqEdit.addTextChangedListener(textWatcher);
        certCodeEdit = rootView.findViewById(R.id.et_cert_code);
        certCodeEdit.addTextChangedListener(textWatcher);
        bankCardEdit = rootView.findViewById(R.id.et_bankcard_number);
        bankCardEdit.addTextChangedListener(textWatcher);
        bankNameEdit = rootView.findViewById(R.id.et_bankname);
        bankNameEdit.addTextChangedListener(textWatcher);
        bankCityView = rootView.findViewById(R.id.et_bankcity);
        buttonLayout = rootView.findViewById(R.id.ll_btns);
        rootView.findViewById(R.id.ll_city).setOnClickListener(this);
        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    /**
     * Unlike setNextEnabled this has no null check, so it must be called after onCreateView.
     */
    public void setButtonsVisible(boolean visible) {
        if (visible) {
            buttonLayout.setVisibility(View.VISIBLE);
        } else {
            buttonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * No-op before views are bound. Any later text change reapplies the all-fields-filled rule
     * through the watcher and overrides this state.
     */
    public void setNextEnabled(boolean enabled) {
        if (nextButton != null) {
            nextButton.setEnabled(enabled);
        }
    }

    /**
     * Restores the form from whatever ContractInfo the host holds; skipped while detached.
     */
    @Override
    public void loadData() {
        if (fragmentListener != null) {
            fillFromContractInfo(fragmentListener.getContractInfo());
        }
    }

    /**
     * City text is the province followed directly by the city, with no separator. Each setText
     * fires the watcher, and the final updateNextButton also covers a null response and the
     * unwatched city view.
     */
    public void fillFromResponse(UserInfoResponse loadResponse2) {
        if (loadResponse2 != null) {
            nameEdit.setText(loadResponse2.trueName);
            qqEdit.setText(loadResponse2.qq);
            certCodeEdit.setText(loadResponse2.cerId);
            bankCardEdit.setText(loadResponse2.bankCardID);
            bankNameEdit.setText(loadResponse2.bankUName);
            bankCityView.setText(loadResponse2.bankProvince + loadResponse2.bankCity);
        }

        updateNextButton();

    }

    /**
     * Uses the stored cityInfo as is. The final updateNextButton covers a null argument and the
     * city view, which has no watcher.
     */
    public void fillFromContractInfo(ContractInfo contractInfo) {
        if (contractInfo != null) {
            nameEdit.setText(contractInfo.trueName);
            qqEdit.setText(contractInfo.qq);
            certCodeEdit.setText(contractInfo.cerId);
            bankCardEdit.setText(contractInfo.bankCardID);
            bankNameEdit.setText(contractInfo.bankUName);
            bankCityView.setText(contractInfo.cityInfo);
        }

        updateNextButton();
    }
}
