/*
 * Lets the user pick a scan mode (1 or 2) and a scan type (1, 2 or 3), both stored in the
 * ElvaLinSettings singleton. onViewCreated sets up the toolbar and builds both dialogs once, which
 * fills the radio-button fields. Only after that does it check the radio and set the value text
 * that match each stored setting. Each dialog keeps its pending choice in a one-element array: its
 * radio listener writes it, its show listener resets it from the settings, and its Save button
 * writes it back and persists it with saveAll. Cancel or dismiss discards the choice, and
 * onDestroyView closes any open dialog before dropping the bindings.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

import unnamed.BaseFragment;
import unnamed.ScanModeDialogBinding;
import unnamed.ScanTypeDialogBinding;
import unnamed.SettingsScanOptionsBinding;

/**
 * Settings screen for scan mode and scan type. Each is picked in its own dialog, written to
 * ElvaLinSettings only on Save, and shown in the value text on the main layout.
 */
public class SettingsScanOptionsFragment extends BaseFragment {

    /**
     * Main layout binding, set in onCreateView and nulled in onDestroyView; the dialogs' Save
     * handlers write the value texts through it.
     */
    public SettingsScanOptionsBinding binding;
    /**
     * Support action bar after setupToolbar; it stays null if the activity reports none.
     */
    public ActionBar actionBar;

    // Mod ve tür seçim dialogları
    public AlertDialog modeDialog;
    public AlertDialog typeDialog;

    // Mod seçim dialogu içindeki RadioButton'lar
    public AppCompatRadioButton firstModeRadio;
    /**
     * Both mode radios stay null until createModeDialog runs, which is why onViewCreated creates
     * the dialogs before checking one.
     */
    public AppCompatRadioButton secondModeRadio;

    // Tür seçim dialogu içindeki RadioButton'lar
    public AppCompatRadioButton firstTypeRadio;
    public AppCompatRadioButton secondTypeRadio;
    /**
     * The three type radios are assigned in createTypeDialog and are checked only by its show
     * listener and by onViewCreated.
     */
    public AppCompatRadioButton thirdTypeRadio;

    // Programatik dialog layout binding'leri
    public ScanModeDialogBinding modeDialogBinding;
    /**
     * Kept only as references; the dialogs' listeners use the local binding each one captured, not
     * these fields.
     */
    public ScanTypeDialogBinding typeDialogBinding;

    // Toolbar'ı ayarlar (SettingsScanOptions)
    private void setupToolbar() {
        // requireActivity throws if the fragment is not attached, and the cast assumes an
        // AppCompatActivity host because only that class offers setSupportActionBar.
        var activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(binding.toolbar);
        actionBar = activity.getSupportActionBar();
        // getSupportActionBar can return null; the title and up-button styling is then skipped,
        // but the navigation listener below is still set.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back));
        }
        // The toolbar's navigation click goes straight to navigateUp, so it does not depend on the
        // home item reaching onOptionsItemSelected.
        binding.toolbar.setNavigationOnClickListener(v -> navigateUp());
    }

    // Tarama Modu dialog'unu oluşturur
    public final void createModeDialog() {
        var builder = new AlertDialog.Builder(requireContext());
        var inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        var dialogBinding = ScanModeDialogBinding.inflate(inflater);
        // Modal layout'tan RadioButton referansları
        modeDialogBinding = dialogBinding;
        var modalView = dialogBinding.getRoot();
        firstModeRadio  = dialogBinding.firstRadio;
        secondModeRadio = dialogBinding.secondRadio;
        dialogBinding.titleText.setText(R.string.scan_mode_dialog_title);
        // Açıklama ve alt başlıkları ayarla
        dialogBinding.messageText.setText(R.string.scan_mode_dialog_message);
        // A one-element array holds the pending mode because lambdas can only capture effectively
        // final locals; every listener below reads and writes slot 0. It starts from the stored
        // threat action.
        var selectedMode = new int[]{ElvaLinSettings.getInstance().getThreatAction()};
        // Radyo gruplama mantığı: group check listener
        dialogBinding.radioGroup.setOnCheckedChangeListener((group, btnId) -> {
            // Only the two known ids change the choice. Any other id, such as the -1 that
            // RadioGroup reports after clearCheck, keeps the previous value, so clearing the group
            // on dismiss does not wipe it.
            if (btnId == R.id.radio_scan_mode_first) {
                selectedMode[0] = 1;
            } else if (btnId == R.id.radio_scan_mode_second) {
                selectedMode[0] = 2;
            }
        });
        // İptal butonu
        dialogBinding.cancelButton.setOnClickListener(v -> modeDialog.dismiss());
        // Kaydet butonu
        dialogBinding.saveButton.setOnClickListener(v -> {
            // Save persists first and then mirrors the choice in the value text: 2 shows the
            // second label and every other value shows the first, the same rule onViewCreated uses
            // for the stored mode.
            var settings = ElvaLinSettings.getInstance();
            settings.setThreatAction(selectedMode[0]);
            settings.saveAll();
            if (selectedMode[0] == 2) {
                binding.content.modeValueText.setText(R.string.scan_mode_second);
            } else {
                binding.content.modeValueText.setText(R.string.scan_mode_first);
            }
            modeDialog.dismiss();
        });
        // Diyalog öğelerini yükle
        builder.setView(modalView);
        modeDialog = builder.create();
        // Dialog arka planı stili
        if (modeDialog.getWindow() != null) {
            modeDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        }
        // Dialog gösterildiğinde seçili modu işaretle
        modeDialog.setOnShowListener(dialog -> {
            // The setting is read again on every show, not the local value, so a choice left by
            // Cancel is dropped. Example: stored 1, the user taps the second radio (slot 0 becomes
            // 2) and cancels; dismiss clears the group, and the next show checks the first radio
            // and sets slot 0 back to 1.
            var currentMode = ElvaLinSettings.getInstance().getThreatAction();
            if (currentMode == 2) {
                secondModeRadio.setChecked(true);
            } else {
                firstModeRadio.setChecked(true);
            }
            // Checking a radio above already fires the group listener for 1 or 2. This line also
            // covers stored values outside those: the first radio is checked, but the raw value is
            // kept.
            selectedMode[0] = currentMode;
        });
        // Kapanış sonrası seçimleri sıfırla
        modeDialog.setOnDismissListener(d -> dialogBinding.radioGroup.clearCheck());
    }

    // Tarama Modu dialog'unu gösterir
    public final void showModeDialog() {
        // Requires createModeDialog to have run, since modeDialog is null before that.
        modeDialog.show();
    }

    // Tarama Türü dialog'unu oluşturur
    public final void createTypeDialog() {
        var builder = new AlertDialog.Builder(requireContext());
        var inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        var dialogBinding = ScanTypeDialogBinding.inflate(inflater);
        // Modal layout'tan RadioButton referansları
        typeDialogBinding = dialogBinding;
        var modalView = dialogBinding.getRoot();
        firstTypeRadio  = dialogBinding.firstRadio;
        secondTypeRadio = dialogBinding.secondRadio;
        thirdTypeRadio  = dialogBinding.thirdRadio;
        // Same one-element array pattern as the mode dialog. settings is the singleton, captured
        // once and reused by Save and by the show listener.
        var selectedType = new int[1];
        var settings = ElvaLinSettings.getInstance();
        selectedType[0] = settings.getScanFileTypes();
        // Radyo gruplama mantığı: group check listener
        dialogBinding.radioGroup.setOnCheckedChangeListener((group, btnId) -> {
            // Ids map to types 1, 2 and 3; the -1 from clearCheck leaves the pending type
            // unchanged.
            if (btnId == R.id.radio_scan_type_first) {
                selectedType[0] = 1;
            } else if (btnId == R.id.radio_scan_type_second) {
                selectedType[0] = 2;
            } else if (btnId == R.id.radio_scan_type_third) {
                selectedType[0] = 3;
            }
        });
        // İptal butonu
        dialogBinding.cancelButton.setOnClickListener(v -> typeDialog.dismiss());
        // Kaydet butonu
        dialogBinding.saveButton.setOnClickListener(v -> {
            // Persists, then labels: 1 and 2 get their own strings and every other value falls to
            // the third label.
            settings.setScanFileTypes(selectedType[0]);
            settings.saveAll();
            var t = selectedType[0];
            if (t == 1) {
                binding.content.typeValueText.setText(R.string.scan_type_first);
            } else if (t == 2) {
                binding.content.typeValueText.setText(R.string.scan_type_second);
            } else {
                binding.content.typeValueText.setText(R.string.scan_type_third);
            }
            typeDialog.dismiss();
        });
        // Diyalog öğelerini yükle
        builder.setView(modalView);
        typeDialog = builder.create();
        // Dialog arka planı stili
        if (typeDialog.getWindow() != null) {
            typeDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        }
        // Dialog gösterildiğinde seçili türü işaretle
        typeDialog.setOnShowListener(dialog -> {
            // Any stored value other than 1 or 2 checks the third radio.
            var currentType = settings.getScanFileTypes();
            if (currentType == 1) {
                firstTypeRadio.setChecked(true);
            } else if (currentType == 2) {
                secondTypeRadio.setChecked(true);
            } else {
                thirdTypeRadio.setChecked(true);
            }
            // Resetting slot 0 to the stored value means a pick abandoned with Cancel never
            // reaches the next Save; for 1 to 3 it repeats the number the radio listener just set.
            selectedType[0] = currentType;
        });
        // Kapanış sonrası seçimleri sıfırla
        typeDialog.setOnDismissListener(d -> dialogBinding.radioGroup.clearCheck());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = SettingsScanOptionsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        var settings = ElvaLinSettings.getInstance();
        var mode = settings.getThreatAction();

        // The dialogs must be built here, before the checks below, because building them assigns
        // the radio fields those checks dereference.
        createModeDialog();
        createTypeDialog();

        // Tarama Modu butonu için click listener
        if (mode != 2) {
            // Any stored mode other than 2 is shown as the first mode, the same rule as the Save
            // button; checking the radio also runs the group listener, which sets the pending
            // mode.
            binding.content.modeValueText.setText(R.string.scan_mode_first);
            firstModeRadio.setChecked(true);
        } else {
            binding.content.modeValueText.setText(R.string.scan_mode_second);
            secondModeRadio.setChecked(true);
        }
        binding.content.modeButton.setOnClickListener(v -> showModeDialog());

        // Unlike the mode branch, only 1, 2 and 3 are handled. Any other stored type leaves the
        // value text as the layout has it and no type radio checked until the dialog's show
        // listener checks the third.
        var type = ElvaLinSettings.getInstance().getScanFileTypes();
        if(type == 1){
            binding.content.typeValueText.setText(R.string.scan_type_first);
            firstTypeRadio.setChecked(true);
        }else if(type ==2){
            binding.content.typeValueText.setText(R.string.scan_type_second);
            secondTypeRadio.setChecked(true);
        }else if(type ==3){
            binding.content.typeValueText.setText(R.string.scan_type_third);
            thirdTypeRadio.setChecked(true);
        }
        // Shows the prebuilt dialog directly; its show listener re-syncs the radios with the
        // stored type each time.
        binding.content.typeButton.setOnClickListener(v -> {
            typeDialog.show();
        });
    }

    @Override
    public void onDestroyView() {
        // Dialogs are dismissed before the bindings are nulled. Each dismiss listener calls
        // clearCheck through the dialog binding it captured, so it does not read these fields.
        if (modeDialog != null && modeDialog.isShowing()) {
            modeDialog.dismiss();
        }
        if (typeDialog != null && typeDialog.isShowing()) {
            typeDialog.dismiss();
        }
        binding = null;
        modeDialogBinding = null;
        typeDialogBinding = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // android.R.id.home is the up button enabled in setupToolbar, and it takes the same
        // navigateUp path as the toolbar's navigation listener.
        if (item.getItemId() == android.R.id.home) {
            navigateUp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
