/*
 * Drives a form for creating, editing or deleting one call rule of type person, group or another
 * type, with an action, an optional block note and a schedule. onViewCreated binds the views,
 * starts loading contact groups, resets the form, and then fills it from a passed rule or from a
 * caller's number. From there, dropdown and chip listeners show and hide sets of rows step by
 * step, and updateSaveButton re-checks after each change whether the current input can be saved.
 * saveRule turns the visible fields into a rule, checks it, writes it through the repository, may
 * report a blocked number and hands a fragment result back. Contact and group reads run on a
 * single-thread executor and return their results through runOnUi.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tr.com.pelvedor.mobilesecurity.data.RuleRepository;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

import unnamed.BaseFragment;
import unnamed.BlockReporter;
import unnamed.BlockingRule;
import unnamed.ContactCallback;
import unnamed.ContactInfo;
import unnamed.ContactNumber;
import unnamed.ContactNumbersCallback;
import unnamed.FragmentCallBlockingBinding;
import unnamed.GroupNamesCallback;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import unnamed.RuleAction;
import unnamed.RuleSchedule;
import unnamed.RuleType;
import unnamed.TimePickerHelper;
import unnamed.WeekDay;

public class CallBlockingFragment extends BaseFragment {

    /**
     * Null between onDestroyView and the next onCreateView; watchers and callbacks that can run
     * late check it before touching any view.
     */
    public FragmentCallBlockingBinding binding;

    /**
     * The block-note dropdown and the four selection dropdowns; their displayed text is what
     * updateSaveButton and buildRule read back, so every state change goes through setText with
     * false, which keeps the suggestion list from filtering.
     */
    public AutoCompleteTextView actionView, typeView, groupView, scheduleView, noteView;

    public TextInputEditText contactNameInput, numberInput, timeInput;

    public TextInputLayout numberLayout, groupLayout, timeInputLayout, noteLayout;

    public ChipGroup chipGroup;
    public LinearLayout timeLayout;

    /**
     * Seven chips in Monday-to-Sunday order as listed in bindViews; setDefaultSchedule and
     * onChipCheckedChanged address days by index into this list.
     */
    public List<Chip> dayChips;

    public RuleRepository repository;
    public BlockingRule selectedRule;
    /**
     * Custom schedule window as HH:mm-HH:mm; hideScheduleOptions empties it, and buildRule and
     * setDefaultSchedule fall back to 07:30-18:00 when it is empty or malformed.
     */
    public String timeRange = "07:30-18:00";
    /**
     * Names of groups that have at least one usable number, each mapped to its deduplicated
     * contacts; loadGroups replaces both together and the picker dialog reads them.
     */
    public final List<String> groupNames = new ArrayList<>();
    public final Map<String, List<ContactNumber>> groupContacts = new HashMap<>();

    /**
     * While true, onChipCheckedChanged lets every day chip be cleared; setDefaultSchedule sets it
     * false, after which the last checked day is kept while the custom controls are visible.
     */
    public boolean allowNoChips = true;
    /**
     * Set once the group picker has been offered for the current group choice, so onTypeChanged
     * does not reopen it; resetForm and the dialog's cancel path clear it.
     */
    public boolean groupPicked = false;
    /**
     * Gates the number TextWatcher; while false, edits to numberInput are neither validated nor
     * rewritten.
     */
    public boolean numberValidationEnabled = true;
    /**
     * True only inside populateFromRule, so chip changes made while restoring saved days skip the
     * at-least-one-day check.
     */
    public boolean loadingRule = false;

    public Button saveButton;
    /**
     * Group chosen in the dropdown or the picker; it is null when the typed text matches no loaded
     * group, and that keeps saving disabled for group rules.
     */
    public String selectedGroupName;
    /**
     * Single-thread executor, so queued contact reads run one after another in submission order.
     */
    public ExecutorService executor;
    public Toolbar toolbar;
    public ImageView deleteIcon;
    public TextView noteLabel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentCallBlockingBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onDestroy shuts the executor down, so a fresh one is made whenever the current one is
        // missing or already shut down.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        this.toolbar = binding.toolbar;
        this.deleteIcon = binding.deleteIcon;
        setupToolbar(toolbar, R.drawable.toolbar_navigation_icon);
        // Order matters here. bindViews fills the view fields and the repository, loadGroups needs
        // groupView and the executor, and initForm resets texts and attaches listeners before any
        // arguments are applied on top.
        bindViews();
        loadGroups();
        initForm();
        Bundle args = getArguments();
        if (args != null) {
            // A passed rule wins over a passed number. The number path prefills a new person rule
            // and returns early, so the delete icon stays hidden and populateFromRule is never
            // reached.
            if (args.containsKey("selected_rule")) {
                selectedRule = (BlockingRule) args.getSerializable("selected_rule");
            } else if (args.containsKey("phone_number")) {
                String phoneNumber = args.getString("phone_number");
                String contactName = args.getString("contact_name");
                prefillFromCall(phoneNumber, contactName);
                deleteIcon.setVisibility(View.GONE);
                return;
            }
        }

        // selectedRule can also remain from an earlier view of this same instance; in that case it
        // is shown again for editing, with the delete icon.
        if (selectedRule != null) {
            populateFromRule(selectedRule);
            deleteIcon.setVisibility(View.VISIBLE);
        }
    }

    public final void bindViews() {
        actionView = binding.actionDropdown;
        typeView = binding.typeDropdown;
        groupView = binding.groupDropdown;
        scheduleView = binding.scheduleDropdown;
        noteView = binding.blockNameDropdown;
        noteLabel = binding.blockNameLabel;
        noteLayout = binding.blockNameLayout;
        contactNameInput = binding.nameInput;
        numberLayout = binding.numberLayout;
        numberInput = binding.numberInput;
        groupLayout = binding.groupLayout;
        timeInputLayout = binding.timeInputLayout;
        timeInput = binding.timeInput;
        timeLayout = binding.customTimeContainer;
        chipGroup = binding.dayChipGroup;
        saveButton = binding.saveButton;
        deleteIcon = binding.deleteIcon;

        // The list order fixes what each index means: index 0 is Monday and index 2 is Wednesday,
        // the two days setDefaultSchedule checks by default.
        dayChips = Arrays.asList(
                binding.chipMonday,
                binding.chipTuesday,
                binding.chipWednesday,
                binding.chipThursday,
                binding.chipFriday,
                binding.chipSaturday,
                binding.chipSunday
        );

        // The default locale's country feeds only the focus hint and its country code. Parsing
        // below passes a null region, so a typed number has to carry a plus and a country code.
        String defaultCountry = java.util.Locale.getDefault().getCountry();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        numberInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after every edit, including the setText calls below, which re-enter this
            // method. On the second pass the text already starts with a plus and is already in
            // canonical form, so the rewriting stops there.
            public void afterTextChanged(Editable s) {
                if (!numberValidationEnabled || binding == null) return;

                String raw = s.toString().trim();
                // An empty field shows a required-number error and still refreshes the save
                // button, which then stays disabled for person rules.
                if (raw.isEmpty()) {
                    numberLayout.setErrorEnabled(true);
                    numberLayout.setError(getString(R.string.error_number_required));
                    updateSaveButton();
                    return;
                }

                // Input without a leading plus is stripped to digits and plus signs and prefixed
                // with one, e.g. "0 12-34" becomes "+01234"; the new text triggers this watcher
                // again.
                if (!raw.startsWith("+")) {
                    raw = "+" + raw.replaceAll("[^+0-9]", "");
                    numberInput.setText(raw);
                    numberInput.setSelection(raw.length());
                }

                // Parsing with a null region only succeeds for numbers written with a plus and a
                // country code; anything else lands in the catch and shows the parse error.
                try {
                    PhoneNumber parsed = phoneUtil.parse(raw, null);
                    if (phoneUtil.isValidNumber(parsed)) {
                        numberLayout.setError(null);
                        numberLayout.setErrorEnabled(false);
                        numberLayout.setHelperText(null);
                        numberLayout.setHelperTextEnabled(false);

                        // A valid number is replaced by its E.164 form when the two differ, for
                        // example when spaces follow the plus. The cursor is moved to the end each
                        // time the text is replaced.
                        String e164 = phoneUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
                        if (!raw.equals(e164)) {
                            numberInput.setText(e164);
                            numberInput.setSelection(e164.length());
                        }
                    } else {
                        // A number that parses but is not valid clears the helper hint and shows
                        // the invalid-number error instead.
                        numberLayout.setHelperText(null);
                        numberLayout.setHelperTextEnabled(false);
                        numberLayout.setErrorEnabled(true);
                        numberLayout.setError(getString(R.string.error_invalid_number));
                    }
                } catch (NumberParseException e) {
                    numberLayout.setHelperText(null);
                    numberLayout.setHelperTextEnabled(false);
                    numberLayout.setErrorEnabled(true);
                    numberLayout.setError(getString(R.string.error_parse_number));
                }
                updateSaveButton();
            }
        });

        // Country code of the default region, shown next to the region in the focus hint; the
        // library returns 0 for a region it does not know.
        int countryCode = phoneUtil.getCountryCodeForRegion(defaultCountry);
        setupNumberFocusHelper(defaultCountry, countryCode);

        repository = new RuleRepository(requireContext().getApplicationContext());
        applyDropdownStyle();
    }

    /**
     * Styles only the action, type, group and schedule dropdowns; the block-note dropdown keeps
     * its own look. Only adapters already attached get the platform single-line row layout, so
     * adapters installed later by setDropdownItems are not touched by this pass.
     */
    public final void applyDropdownStyle() {
        int textColor = ContextCompat.getColor(requireContext(), R.color.text_primary);
        int backgroundColor = ContextCompat.getColor(requireContext(), R.color.dropdown_background);

        for (AutoCompleteTextView view : new AutoCompleteTextView[]{actionView, typeView, groupView, scheduleView}) {
            if (view != null) {
                view.setTextColor(textColor);
                view.setDropDownBackgroundDrawable(new ColorDrawable(backgroundColor));
                ArrayAdapter<?> adapter = (ArrayAdapter<?>) view.getAdapter();
                if (adapter != null) {
                    adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * While the number field has focus it shows an example hint built from the region and its
     * country code, and the hint is removed on blur. binding is checked because focus can change
     * while the view is torn down.
     */
    public final void setupNumberFocusHelper(String countryIso, int countryCode) {
        numberInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (binding == null) return;
            if (hasFocus) {
                String hint = getString(R.string.hint_number_with_example, countryIso, countryCode);
                numberLayout.setHelperTextEnabled(true);
                numberLayout.setHelperText(hint);
            } else {
                numberLayout.setHelperText(null);
                numberLayout.setHelperTextEnabled(false);
            }
        });
    }

    public final void setupListeners() {
        // A tap counts as hitting the contact icon when it lifts within the end compound
        // drawable's width from the right edge. That tap opens the system contact picker with
        // request code 1, which onActivityResult matches; any other tap returns false so normal
        // editing goes on.
        contactNameInput.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Drawable contactIcon = contactNameInput.getCompoundDrawables()[2];
                if (contactIcon != null && event.getX() >= (contactNameInput.getWidth() - contactIcon.getBounds().width())) {
                    Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(pickContact, 1);
                    return true;
                }
            }
            return false;
        });

        typeView.setOnItemClickListener((parent, view, position, id) -> {
            String selected = parent.getItemAtPosition(position).toString();
            typeView.setText(selected, false);
            // resetForm clears every other field and hides every row except type, so a change of
            // type always starts with a blank action, note, number, group and schedule. Only the
            // action row is shown again.
            resetForm();
            setViewsVisible(new View[]{binding.actionLabel, binding.actionLayout}, true);

            RuleType type = RuleType.fromLabel(requireContext(), selected);
            // Non-person types go straight to onTypeChanged. For a person rule the action text has
            // just been reset to the prompt, so the remaining person rows appear only after an
            // action is picked.
            if (type != RuleType.PERSON) {
                onTypeChanged(selected);
            } else {

                String selectedAction = actionView.getText().toString().trim();

                if (!selectedAction.equals(getString(R.string.prompt_select_action))) {
                    onActionChanged(selectedAction);
                }
            }
        });

        // The action pick decides which person, note or group rows appear next, through
        // onActionChanged.
        actionView.setOnItemClickListener((parent, view, position, id) -> {
            String selected = parent.getItemAtPosition(position).toString();
            actionView.setText(selected, false);
            onActionChanged(selected);
        });

        noteView.setOnItemClickListener((parent, view, position, id) -> {
            String selected = parent.getItemAtPosition(position).toString();
            noteView.setText(selected, false);
            // Picking 'none' leaves the person rows as they are; any real note reveals them
            // through onBlockNameChanged.
            if (!selected.equals(getString(R.string.block_name_none))) {
                onBlockNameChanged(selected);
            }
        });

        scheduleView.setOnItemClickListener((parent, view, position, id) -> {
            String selected = parent.getItemAtPosition(position).toString();
            scheduleView.setText(selected, false);
            onScheduleChanged(selected);
        });

        groupView.setOnItemClickListener((parent, view, position, id) -> {
            String selected = parent.getItemAtPosition(position).toString();
            // Only names that are in the loaded list count as a selection; any other name clears
            // selectedGroupName, so saving stays disabled.
            if (groupNames.contains(selected)) {
                selectedGroupName = selected;
            } else {
                selectedGroupName = null;
            }
            updateSaveButton();
        });

        groupView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String enteredName = s.toString().trim();
                // When a saved group rule is being edited, the restored name may not be in
                // groupNames, so a text change that still equals the current selection is ignored
                // instead of clearing it.
                if (selectedRule != null && selectedGroupName != null && selectedGroupName.equals(enteredName)) {
                    return;
                }
                if (groupNames.contains(enteredName)) {
                    selectedGroupName = enteredName;
                } else {
                    selectedGroupName = null;
                }
                updateSaveButton();
            }
        });

        // Every check and uncheck goes through onChipCheckedChanged, including those made in code.
        for (Chip chip : dayChips) {
            chip.setOnCheckedChangeListener((buttonView, isChecked) -> onChipCheckedChanged());
        }

        saveButton.setOnClickListener(v -> saveRule());
        deleteIcon.setOnClickListener(v -> confirmDelete());
        timeInput.setOnClickListener(v -> showTimePickerDialog());
    }

    /**
     * Sets the prompt texts, installs the adapters, hides every row except type and disables
     * saving; the listeners are attached last.
     */
    public final void initForm() {
        setupAllDropdowns();
        actionView.setText(getString(R.string.prompt_select_action), false);
        typeView.setText(getString(R.string.prompt_select), false);
        noteView.setText(getString(R.string.block_name_none), false);

        // The type adapter installed by setupAllDropdowns is replaced here by one backed by a
        // growable copy of the same resource array.
        List<String> fixedTypes = new ArrayList<>();
        fixedTypes.addAll(Arrays.asList(getResources().getStringArray(R.array.rule_types)));

        setDropdownItems(typeView, fixedTypes);

        setViewsVisible(new View[]{
                binding.actionLabel,
                binding.actionLayout,
                noteLabel,
                noteLayout,
                binding.nameLabel,
                binding.nameLayout,
                binding.numberLabel,
                numberLayout,
                binding.groupLabel,
                groupLayout,
                binding.scheduleLabel,
                binding.scheduleLayout,
                timeLayout,
                chipGroup
        }, false);
        setViewsVisible(new View[]{binding.typeLabel, binding.typeLayout}, true);
        saveButton.setEnabled(false);
        saveButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.button_disabled)));

        setupListeners();
    }

    /**
     * Two hops on the single-thread executor. This task queues the task of loadGroupNames, whose
     * result comes back through runOnUi. The callback then fetches each group's contacts again and
     * posts one more runOnUi block, which swaps both collections together and refreshes the group
     * dropdown.
     */
    public final void loadGroups() {
        executor.execute(() -> {
            loadGroupNames(groupsList -> {
                Map<String, List<ContactNumber>> contacts = new HashMap<>();
                for (String s : groupsList) {
                    contacts.put(s, getGroupContacts(s));
                }
                runOnUi(() -> {
                    // Names and contact lists are cleared and refilled in the same block, so code
                    // reading them after this block sees matching entries.
                    groupNames.clear();
                    groupContacts.clear();
                    groupNames.addAll(groupsList);
                    groupContacts.putAll(contacts);
                    setDropdownItems(groupView, groupNames);
                });
            });
        });
    }

    /**
     * A custom schedule shows the time and day controls and fills in defaults. Any other schedule
     * hides them, empties timeRange and unchecks every day. The schedule row itself is shown in
     * both cases.
     */
    public final void onScheduleChanged(String selected) {
        RuleSchedule schedule = RuleSchedule.fromLabel(requireContext(), selected);
        if (schedule == RuleSchedule.CUSTOM) {
            showChipGroup();
            setDefaultSchedule();
        } else {
            hideScheduleOptions();
        }
        setViewsVisible(new View[]{binding.scheduleLabel, binding.scheduleLayout}, true);
    }

    /**
     * Every branch hides the person rows and turns number validation off. Only a group rule shows
     * the group row, and it opens the picker the first time since the last reset.
     */
    public final void onTypeChanged(String selected) {
        RuleType type = RuleType.fromLabel(requireContext(), selected);

        if (type == RuleType.PERSON) {
            setPersonFieldsEnabled(false);
            hideGroupFields();
            groupPicked = false;
        } else if (type == RuleType.GROUP) {
            setPersonFieldsEnabled(false);
            showGroupField();
            if (!groupPicked) {
                showGroupPickerDialog();
                groupPicked = true;
            }
        } else {
            setPersonFieldsEnabled(false);
            hideGroupFields();
            groupPicked = false;
        }
        updateSaveButton();
    }

    /**
     * The type is read back from the type dropdown's text, so this has to run after the type has
     * been set.
     */
    public final void onActionChanged(String selected) {
        RuleAction action = RuleAction.fromLabel(requireContext(), selected);
        RuleType type = RuleType.fromLabel(requireContext(), typeView.getText().toString().trim());
        if (type == RuleType.PERSON) {
            // A block action needs a note first. The note row is shown, and the name, number and
            // schedule rows appear only once a note other than 'none' is present, either already
            // set or picked later.
            if (action == RuleAction.BLOCK) {
                setViewsVisible(new View[]{noteLabel, noteLayout}, true);
                String currentNote = noteView.getText().toString().trim();
                if (!currentNote.equals(getString(R.string.block_name_none))) {
                    onBlockNameChanged(currentNote);
                } else {
                    noteView.setText(getString(R.string.block_name_none), false);
                }
            } else {
                setViewsVisible(new View[]{noteLabel, noteLayout}, false);
                resetPersonFields();

                String currentSchedule = scheduleView.getText().toString().trim();
                if (!currentSchedule.isEmpty() && !currentSchedule.equals(getString(R.string.prompt_select))) {
                    onScheduleChanged(currentSchedule);
                }
            }
        } else {
            // For group and other types, the person, note and custom rows are hidden, and the
            // schedule defaults to all times while it is still unset. onScheduleChanged then shows
            // or hides the custom controls to match.
            setViewsVisible(new View[]{noteLabel, noteLayout, binding.nameLabel, binding.nameLayout, binding.numberLabel, numberLayout, binding.groupLabel, groupLayout, timeLayout, chipGroup}, false);
            setViewsVisible(new View[]{binding.scheduleLabel, binding.scheduleLayout}, true);

            String currentSchedule = scheduleView.getText().toString().trim();
            if (currentSchedule.isEmpty() || currentSchedule.equals(getString(R.string.prompt_select))) {
                scheduleView.setText(getString(R.string.block_schedule_all), false);
                currentSchedule = getString(R.string.block_schedule_all);
            }

            onScheduleChanged(currentSchedule);
            if (type == RuleType.GROUP) {
                showGroupField();
            } else {
                hideGroupFields();
            }
        }
        updateSaveButton();
    }

    /**
     * 'none' is filtered out here as well as by both callers, so the person rows are revealed only
     * for a real note.
     */
    public final void onBlockNameChanged(String selected) {
        if (!selected.equals(getString(R.string.block_name_none))) {
            resetPersonFields();
            updateSaveButton();
        }
    }

    public final void setupAllDropdowns() {
        setDropdownFromResource(actionView, R.array.actions);
        setDropdownFromResource(typeView, R.array.rule_types);
        setDropdownFromResource(scheduleView, R.array.schedules);
        setDropdownItems(groupView, new ArrayList<>());
        setDropdownFromResource(noteView, R.array.block_names);
    }

    /**
     * Each call installs a new adapter over the given list, and a tap on the field opens the full
     * dropdown without typing.
     */
    public final void setDropdownItems(AutoCompleteTextView dropdown, List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), R.layout.dropdown_item, items);
        dropdown.setAdapter(adapter);
        dropdown.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        dropdown.setOnClickListener(v -> dropdown.showDropDown());
    }

    public final void setDropdownFromResource(AutoCompleteTextView view, int arrayId) {
        // An id of 0 gives an empty list rather than a resource lookup.
        if (arrayId == 0) {
            setDropdownItems(view, new ArrayList<>());
        } else {
            List<String> items = Arrays.asList(getResources().getStringArray(arrayId));
            setDropdownItems(view, items);
        }
    }

    public final void clearChips() {
        for (Chip chip : dayChips) {
            chip.setChecked(false);
        }
        enableAllChips();
    }

    public final void enableAllChips() {
        for (Chip chip : dayChips) {
            chip.setCheckable(true);
            chip.setEnabled(true);
        }
    }

    public final void showChipGroup() {
        timeLayout.setVisibility(View.VISIBLE);
        chipGroup.setVisibility(View.VISIBLE);
    }

    public final void hideScheduleOptions() {
        timeLayout.setVisibility(View.GONE);
        chipGroup.setVisibility(View.GONE);
        timeRange = "";
        // The time row is hidden before the chips are cleared, so onChipCheckedChanged returns
        // early and does not re-check Monday during the clear.
        clearChips();
    }

    /**
     * Keeps a well-formed timeRange and replaces only an empty or malformed one with 07:30-18:00.
     * Monday and Wednesday are checked only if no day is checked yet. allowNoChips then turns
     * false, which arms the at-least-one-day rule.
     */
    public final void setDefaultSchedule() {
        // A value such as "7:30-18:00" fails the two-digit pattern and is replaced by the default.
        if (timeRange == null || timeRange.isEmpty() || !timeRange.matches("\\d{2}:\\d{2}-\\d{2}:\\d{2}")) {
            timeRange = "07:30-18:00";
            timeInput.setText(timeRange);
        } else {
            timeInput.setText(timeRange);
        }

        boolean anyChecked = false;
        for (Chip chip : dayChips) {
            if (chip.isChecked()) {
                anyChecked = true;
                break;
            }
        }
        if (!anyChecked) {
            dayChips.get(0).setChecked(true);
            dayChips.get(2).setChecked(true);
        }
        enableAllChips();
        allowNoChips = false;
    }

    /**
     * Returns at once while the custom controls are hidden, before setDefaultSchedule has run, or
     * while a rule is loading. Otherwise, if the change left no day checked, Monday is checked
     * again; that setChecked call re-enters this method, finds a checked day and stops.
     */
    public final void onChipCheckedChanged() {
        if (timeLayout.getVisibility() != View.VISIBLE || allowNoChips || loadingRule) return;
        boolean anyChecked = false;
        for (Chip chip : dayChips) {
            if (chip.isChecked()) {
                anyChecked = true;
                break;
            }
        }
        // At least one day must stay selected
        if (!anyChecked) {
            dayChips.get(0).setChecked(true);
            Toast.makeText(requireContext(), R.string.warning_at_least_one_day, Toast.LENGTH_SHORT).show();
        }
        enableAllChips();
    }

    /**
     * Toggles the visibility, not the enabled state, of the name, number and schedule rows, and
     * number validation follows it. Turning them on also clears any error or hint left on the
     * number field.
     */
    public final void setPersonFieldsEnabled(boolean enabled) {
        setViewsVisible(new View[]{
                binding.nameLabel,
                contactNameInput,
                binding.nameLayout,
                binding.numberLabel,
                numberInput,
                numberLayout,
                binding.scheduleLabel,
                binding.scheduleLayout
        }, enabled);
        if (enabled) {
            numberLayout.setError(null);
            numberLayout.setErrorEnabled(false);
            numberLayout.setHelperText(null);
            numberLayout.setHelperTextEnabled(false);
            numberValidationEnabled = true;
        } else {
            numberValidationEnabled = false;
        }
    }

    /**
     * Shows the person rows, hides the group row and defaults an unset schedule to all times.
     * Number errors are cleared before validation is switched back on, so the next edit is checked
     * afresh.
     */
    public final void resetPersonFields() {
        setViewsVisible(new View[]{binding.nameLabel, binding.nameLayout, contactNameInput, binding.numberLabel, numberLayout, numberInput, binding.scheduleLabel, binding.scheduleLayout}, true);
        hideGroupFields();
        if (scheduleView.getText().toString().trim().isEmpty() || scheduleView.getText().toString().equals(getString(R.string.prompt_select))) {
            scheduleView.setText(getString(R.string.block_schedule_all), false);
        }
        numberLayout.setError(null);
        numberLayout.setErrorEnabled(false);
        numberLayout.setHelperText(null);
        numberLayout.setHelperTextEnabled(false);
        numberValidationEnabled = true;
        updateSaveButton();
    }

    public final void showGroupField() {
        setViewsVisible(new View[]{binding.groupLabel, groupLayout, groupView}, true);
    }

    public final void hideGroupFields() {
        setViewsVisible(new View[]{binding.groupLabel, groupLayout, groupView}, false);
    }

    public final void showGroupPickerDialog() {
        // With no loaded groups the choice is undone: a toast appears, the type prompt is restored
        // and the form is reset.
        if (groupNames.isEmpty()) {
            Toast.makeText(requireContext(), R.string.warning_select_group, Toast.LENGTH_SHORT).show();
            typeView.setText(getString(R.string.prompt_select), false);
            resetForm();
            hideGroupFields();
            return;
        }

        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_group_picker, null);
        LinearLayout container = dialogView.findViewById(R.id.group_picker_container);
        List<RadioButton> radioButtons = new ArrayList<>();

        // The first group is preselected, so confirming at once still yields a selected group.
        selectedGroupName = groupNames.get(0);
        groupView.setText(selectedGroupName, false);

        // One block per group: a header with a radio button labelled with the name and contact
        // count, e.g. "Family (3)", and an arrow that expands a hidden list of that group's
        // contacts.
        for (String group : groupNames) {
            List<ContactNumber> contacts = groupContacts.get(group);
            if (contacts == null) {
                contacts = new ArrayList<>();
            }
            int contactCount = contacts.size();

            // This local groupView hides the dropdown field of the same name inside the loop,
            // which is why the radio handler below uses this.groupView.
            LinearLayout groupView = new LinearLayout(requireContext());
            groupView.setOrientation(LinearLayout.VERTICAL);
            groupView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            // setPadding and the LayoutParams sizes in this dialog take raw pixels.
            groupView.setPadding(16, 16, 16, 16);

            LinearLayout headerLayout = new LinearLayout(requireContext());
            headerLayout.setOrientation(LinearLayout.HORIZONTAL);
            headerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            headerLayout.setBackgroundResource(R.drawable.group_header_background);

            RadioButton rb = new RadioButton(requireContext());
            rb.setText(group + " (" + contactCount + ")");
            rb.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_primary));
            rb.setTextSize(16);
            rb.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.accent)));
            rb.setPadding(16, 0, 0, 0);
            LinearLayout.LayoutParams rbParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0.8f
            );
            rb.setLayoutParams(rbParams);
            if (group.equals(selectedGroupName)) {
                rb.setChecked(true);
            }

            ImageView arrowIcon = new ImageView(requireContext());
            arrowIcon.setImageResource(R.drawable.expand_arrow);
            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(56, 56);
            arrowParams.gravity = Gravity.CENTER_VERTICAL;
            arrowParams.leftMargin = 16;
            arrowIcon.setLayoutParams(arrowParams);

            LinearLayout contactsLayout = new LinearLayout(requireContext());
            contactsLayout.setOrientation(LinearLayout.VERTICAL);
            contactsLayout.setVisibility(View.GONE);
            contactsLayout.setPadding(16, 8, 16, 8);

            // Each contact row shows an icon and the name above the number; every row after the
            // first gets a 16 px top margin.
            for (int i = 0; i < contacts.size(); i++) {
                ContactNumber contact = contacts.get(i);

                LinearLayout itemLayout = new LinearLayout(requireContext());
                itemLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                if (i > 0) {
                    itemParams.topMargin = 16;
                }
                itemLayout.setLayoutParams(itemParams);
                itemLayout.setPadding(8, 8, 8, 8);
                itemLayout.setBackgroundResource(R.drawable.contact_item_background);

                ImageView contactIcon = new ImageView(requireContext());
                contactIcon.setImageResource(R.drawable.contact_icon);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(48, 48);
                iconParams.gravity = Gravity.CENTER_VERTICAL;
                iconParams.rightMargin = 12;
                iconParams.leftMargin = 12;
                contactIcon.setLayoutParams(iconParams);

                TextView contactText = new TextView(requireContext());
                String contactInfo = contact.getName() + "\n" + contact.getNumber();
                contactText.setText(contactInfo);
                contactText.setTextSize(14);
                contactText.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_primary));
                contactText.setPadding(8, 0, 0, 0);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                contactText.setLayoutParams(textParams);

                itemLayout.addView(contactIcon);
                itemLayout.addView(contactText);
                contactsLayout.addView(itemLayout);
            }

            // The buttons share no RadioGroup, so exclusivity is kept by hand. Every other
            // collected button is unchecked, this group becomes the selection, and its name is
            // copied into the dropdown.
            rb.setOnClickListener(v -> {
                for (RadioButton other : radioButtons) {
                    if (other != rb) other.setChecked(false);
                }
                selectedGroupName = group;
                this.groupView.setText(group, false);
                rb.setChecked(true);
                updateSaveButton();
            });

            // Toggles the contact list and rotates the arrow 180 degrees while the list is open.
            arrowIcon.setOnClickListener(v -> {
                if (contactsLayout.getVisibility() == View.VISIBLE) {
                    contactsLayout.setVisibility(View.GONE);
                    arrowIcon.setRotation(0f);
                } else {
                    contactsLayout.setVisibility(View.VISIBLE);
                    arrowIcon.setRotation(180f);
                }
            });

            headerLayout.addView(rb);
            headerLayout.addView(arrowIcon);
            groupView.addView(headerLayout);
            groupView.addView(contactsLayout);
            container.addView(groupView);
            radioButtons.add(rb);
        }

        // Tapping outside or pressing back cannot dismiss the dialog, so one of its two buttons
        // decides. The positive button keeps the current selection. The negative button undoes the
        // group choice, switches the type to person, resets the form and clears the group state so
        // the picker can open again.
        new AlertDialog.Builder(requireContext(), R.style.alert_dialog)
                .setTitle(R.string.grup_sec_title)
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(R.string.bekle, (dialog, which) -> {
                    if (selectedGroupName == null) {
                        groupView.setText("");
                    }
                    updateSaveButton();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    Toast.makeText(requireContext(), R.string.warning_select_group, Toast.LENGTH_SHORT).show();
                    typeView.setText(getString(R.string.block_type_person), false);
                    resetForm();
                    setViewsVisible(new View[]{binding.actionLabel, binding.actionLayout}, true);
                    hideGroupFields();
                    selectedGroupName = null;
                    groupView.setText("");
                    groupPicked = false;
                })
                .show();
    }

    /**
     * Recomputes the button's enabled state and tint from the visible fields. A person rule needs
     * a number that is valid when parsed with no region, a chosen action, and for a block action a
     * note other than 'none'. A group rule needs a selected group with at least one contact number
     * plus an action, and any other type needs only an action.
     */
    public final void updateSaveButton() {
        RuleType type = RuleType.fromLabel(requireContext(), typeView.getText().toString().trim());
        String actionStr = actionView.getText().toString().trim();
        boolean isActionSelected = !actionStr.isEmpty() && !actionStr.equals(getString(R.string.prompt_select_action));
        boolean ok = false;

        if (type == RuleType.PERSON) {
            String number = numberInput.getText() != null ? numberInput.getText().toString().trim() : "";
            boolean isNumberValid = false;
            if (!number.isEmpty()) {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                try {
                    PhoneNumber parsed = phoneUtil.parse(number, null);
                    isNumberValid = phoneUtil.isValidNumber(parsed);
                } catch (NumberParseException ignored) {
                }
            }

            boolean isNoteValid = true;
            RuleAction action = RuleAction.fromLabel(requireContext(), actionStr);
            if (action == RuleAction.BLOCK) {
                String note = noteView.getText().toString().trim();
                isNoteValid = !note.isEmpty() && !note.equals(getString(R.string.block_name_none));
            }

            ok = isNumberValid && isActionSelected && isNoteValid;

        } else if (type == RuleType.GROUP) {
            // getGroupContacts runs fresh content queries every time this check is evaluated.
            ok = selectedGroupName != null
                    && !getGroupContacts(selectedGroupName).isEmpty()
                    && isActionSelected;

        } else {
            ok = isActionSelected;
        }

        saveButton.setEnabled(ok);
        saveButton.setBackgroundTintList(ColorStateList.valueOf(
                ContextCompat.getColor(requireContext(), ok ? R.color.accent : R.color.button_disabled)
        ));
    }

    /**
     * Returns every input to its prompt or blank, restores the default time window, hides all rows
     * except type and unchecks the days.
     */
    public final void resetForm() {
        actionView.setText(getString(R.string.prompt_select_action), false);
        noteView.setText(getString(R.string.block_name_none), false);
        scheduleView.setText(getString(R.string.prompt_select), false);
        groupView.setText("", false);
        selectedGroupName = null;
        contactNameInput.setText("");
        // numberInput is emptied while validation may still be on, which sets the required-number
        // error; the calls right after clear that error, and validation is turned off further
        // down.
        numberInput.setText("");
        timeInput.setText("");
        timeRange = "07:30-18:00";
        numberLayout.setError(null);
        numberLayout.setErrorEnabled(false);
        numberLayout.setHelperText(null);
        numberLayout.setHelperTextEnabled(false);
        setViewsVisible(new View[]{
                binding.actionLabel,
                binding.actionLayout,
                noteLabel,
                noteLayout,
                binding.nameLabel,
                binding.nameLayout,
                binding.numberLabel,
                numberLayout,
                binding.groupLabel,
                groupLayout,
                binding.scheduleLabel,
                binding.scheduleLayout,
                timeLayout,
                chipGroup
        }, false);

        setViewsVisible(new View[]{binding.typeLabel, binding.typeLayout}, true);
        saveButton.setEnabled(false);
        saveButton.setBackgroundTintList(ColorStateList.valueOf(
                ContextCompat.getColor(requireContext(), R.color.button_disabled)
        ));
        groupPicked = false;
        numberValidationEnabled = false;
        // The time row is already hidden at this point, so clearing the chips does not trigger the
        // at-least-one-day rule.
        clearChips();
        updateSaveButton();
    }

    public final boolean validateRule(BlockingRule rule) {
        // The stored type string is mapped back to a RuleType by value, and person is the default
        // when nothing matches.
        RuleType type = RuleType.PERSON;
        for (RuleType candidate : RuleType.values()) {
            if (candidate.getValue().equals(rule.type)) {
                type = candidate;
                break;
            }
        }

        // A missing action fails without a toast. Each later failure shows its own toast: a
        // missing note for a block, a missing number for a person rule, or for a group rule no
        // selection or a group without contacts.
        if (rule.action == null) return false;

        if (type == RuleType.PERSON) {
            RuleAction action = RuleAction.fromValue(rule.action);
            if (action == RuleAction.BLOCK) {
                if (rule.blockName == null || rule.blockName.isEmpty()) {
                    Toast.makeText(requireContext(), R.string.error_block_note_required, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            // rule.number is null here when normalizePhoneNumber rejected the input, so an invalid
            // number fails this check.
            if (rule.number == null || rule.number.isEmpty()) {
                Toast.makeText(requireContext(), R.string.error_enter_number, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (type == RuleType.GROUP) {
            if (selectedGroupName == null || getGroupContacts(selectedGroupName).isEmpty()) {
                int msg = selectedGroupName == null ? R.string.error_group_select_required : R.string.error_group_empty_or_invalid;
                Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    /**
     * An edited rule keeps its id and is updated. A new rule first looks for an existing rule with
     * the same number, the same group name or, for other types, the same type, and overwrites it
     * under that id instead of adding a second one.
     */
    public final void saveRule() {
        BlockingRule rule = buildRule();
        if (!validateRule(rule)) {
            return;
        }

        BlockingRule existing = null;
        if (selectedRule != null) {
            rule.id = selectedRule.id;
            repository.updateRule(rule);
            Toast.makeText(requireContext(), R.string.rule_updated_successfully, Toast.LENGTH_SHORT).show();
        } else {
            if (rule.type.equals(RuleType.PERSON.getValue())) {
                existing = repository.findRuleByNumber(rule.number);
            } else if (rule.type.equals(RuleType.GROUP.getValue())) {
                existing = repository.findGroupRule(rule.name);
            } else {
                existing = repository.findRuleByType(rule.type);
            }

            if (existing != null) {
                rule.id = existing.id;
                repository.updateRule(rule);
                Toast.makeText(requireContext(), R.string.rule_updated_successfully, Toast.LENGTH_SHORT).show();
            } else {
                repository.saveRule(rule);
                Toast.makeText(requireContext(), R.string.success_saved, Toast.LENGTH_SHORT).show();
            }
        }
        // Reporting, the 'updated' fragment result and navigation follow both the save path and
        // the update path.
        sendBlockReport(rule);
        Bundle result = new Bundle();
        result.putBoolean("updated", true);
        getParentFragmentManager().setFragmentResult("call_blocking_result", result);
        navigateBack();
    }

    /**
     * Reads the dropdown labels back into stored values; action stays null while the prompt is
     * shown, and validateRule rejects that.
     */
    public final BlockingRule buildRule() {
        BlockingRule rule = new BlockingRule();

        String actionValue = actionView.getText().toString().trim();
        if (actionValue.equals(getString(R.string.prompt_select_action))) {
            rule.action = null;
        } else {
            RuleAction action = RuleAction.fromLabel(requireContext(), actionValue);
            rule.action = action.getValue();
        }

        RuleType type = RuleType.fromLabel(requireContext(), typeView.getText().toString().trim());
        rule.type = type.getValue();

        // A typed contact name is kept for person and other types; for groups it is replaced below
        // by the selected group's name.
        rule.name = contactNameInput.getText().toString().trim().isEmpty()
                ? null
                : contactNameInput.getText().toString().trim();

        if (type == RuleType.PERSON) {
            rule.number = normalizePhoneNumber(numberInput.getText().toString().trim());
            rule.numbers = null;
        } else if (type == RuleType.GROUP) {
            rule.name = selectedGroupName;
            List<ContactNumber> contactNumbers = getGroupContacts(rule.name);
            List<String> numbers = new ArrayList<>();
            for (ContactNumber cn : contactNumbers) {
                numbers.add(cn.getNumber());
            }
            // Group numbers are stored as one JSON array string inside a single-element list, e.g.
            // the numbers +111 and +222 become the single string ["+111","+222"].
            rule.numbers = Collections.singletonList(new Gson().toJson(numbers));
            rule.number = null;
        } else {
            rule.number = null;
            rule.numbers = null;
        }

        RuleSchedule schedule = RuleSchedule.fromLabel(requireContext(), scheduleView.getText().toString().trim());
        rule.schedule = schedule.getValue();

        // For a custom schedule the checked chips become a comma-separated list of WeekDay values
        // in Monday-to-Sunday order, so Monday and Wednesday give Monday's value, a comma, then
        // Wednesday's value.
        if (schedule == RuleSchedule.CUSTOM) {
            List<String> days = getSelectedChipValues();
            StringBuilder daysCodes = new StringBuilder();
            for (int i = 0; i < days.size(); i++) {
                String dayName = days.get(i);
                WeekDay weekDay = WeekDay.fromLabel(requireContext(), dayName);
                daysCodes.append(weekDay.getValue());
                if (i < days.size() - 1) {
                    daysCodes.append(",");
                }
            }
            rule.days = daysCodes.toString();
            // timeRange is empty after hideScheduleOptions, and in that case the default window is
            // stored instead.
            rule.timeRange = timeRange.isEmpty() ? "07:30-18:00" : timeRange;
        } else {
            rule.days = null;
            rule.timeRange = null;
        }
        // Only person rules with a block action carry a note; 'none' is stored as null, and
        // validateRule then rejects it.
        if (type == RuleType.PERSON) {
            if (rule.action != null && RuleAction.fromValue(rule.action) == RuleAction.BLOCK) {
                String note = noteView.getText().toString().trim();
                rule.blockName = note.equals(getString(R.string.block_name_none)) ? null : note;
            } else {
                rule.blockName = null;
            }
        } else {
            rule.blockName = null;
        }
        return rule;
    }

    /**
     * Each chip's tag is resolved to a WeekDay and returned as its localised label; buildRule
     * resolves that label back to the stored value.
     */
    public final List<String> getSelectedChipValues() {
        List<String> selected = new ArrayList<>();
        for (Chip chip : dayChips) {
            if (chip.isChecked()) {
                String day = chip.getTag().toString();
                WeekDay weekDay = WeekDay.fromLabel(requireContext(), day);
                selected.add(weekDay.getLabel(requireContext()));
            }
        }
        return selected;
    }

    public final void setViewsVisible(View[] views, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Queries contact groups that are not deleted and belong to a fixed set of account types. For
     * each non-blank title it keeps the first id seen in cursor order, then drops groups whose
     * getGroupContacts result is empty. Query errors are logged and leave the list empty or
     * partial, and the result reaches the callback through runOnUi.
     */
    public final void loadGroupNames(GroupNamesCallback callback) {
        executor.execute(() -> {
            Map<String, Long> uniqueGroups = new LinkedHashMap<>();
            String[] projection = {ContactsContract.Groups._ID, ContactsContract.Groups.TITLE};
            try (Cursor cursor = requireContext().getContentResolver().query(
                    ContactsContract.Groups.CONTENT_URI,
                    projection,
                    ContactsContract.Groups.DELETED + " != '1' AND " +
                            ContactsContract.Groups.ACCOUNT_TYPE + " IN ('com.google','com.osp.app.signin','com.android.huawei.phone')",
                    null,
                    null
            )) {
                while (cursor != null && cursor.moveToNext()) {
                    long groupId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Groups._ID));
                    String groupName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Groups.TITLE));
                    // Titles repeated across accounts collapse to one entry, e.g. two groups both
                    // titled "Work" appear once.
                    if (groupName != null && !groupName.trim().isEmpty() && !uniqueGroups.containsKey(groupName)) {
                        uniqueGroups.put(groupName, groupId);
                    }
                }
            } catch (Exception e) {
                Log.e("CallBlockingFragment", "Gruplar alınamadı: " + e.getMessage());
            }

            List<String> groups = new ArrayList<>();
            for (String groupName : uniqueGroups.keySet()) {
                // getGroupContacts runs here on the executor thread, once for each distinct title.
                List<ContactNumber> contacts = getGroupContacts(groupName);
                if (!contacts.isEmpty()) {
                    groups.add(groupName);
                }
            }

            runOnUi(() -> callback.onGroupsLoaded(groups));
        });
    }

    /**
     * Resolves the title to a group row, lists its members by raw contact id through
     * group-membership data rows, and gathers each member's normalised numbers. A number already
     * taken from an earlier member is skipped, so each number appears once. Any exception is
     * logged, and whatever was gathered so far is returned.
     */
    public final List<ContactNumber> getGroupContacts(String groupName) {
        List<ContactNumber> contacts = new ArrayList<>();
        Set<String> uniqueNumbers = new HashSet<>();

        String[] groupProjection = {ContactsContract.Groups._ID};
        try (Cursor groupCursor = requireContext().getContentResolver().query(
                ContactsContract.Groups.CONTENT_URI,
                groupProjection,
                ContactsContract.Groups.TITLE + " = ? AND " +
                        ContactsContract.Groups.ACCOUNT_TYPE + " IN ('com.google','com.osp.app.signin','com.android.huawei.phone')",
                new String[]{groupName},
                null
        )) {
            // Only the first row is used when several groups share the title.
            if (groupCursor != null && groupCursor.moveToFirst()) {
                String groupId = groupCursor.getString(groupCursor.getColumnIndexOrThrow(ContactsContract.Groups._ID));

                String[] contactProjection = {ContactsContract.Data.RAW_CONTACT_ID};
                try (Cursor memberCursor = requireContext().getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        contactProjection,
                        ContactsContract.Data.MIMETYPE + " = ? AND " +
                                ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = ?",
                        new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, groupId},
                        null
                )) {
                    while (memberCursor != null && memberCursor.moveToNext()) {
                        long rawContactId = memberCursor.getLong(memberCursor.getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID));

                        // Merges one member's numbers into the shared result, dropping any number
                        // already added for another member.
                        ContactNumbersCallback loaded = contactList -> {
                            for (ContactNumber contact : contactList) {
                                if (uniqueNumbers.add(contact.getNumber())) {
                                    contacts.add(contact);
                                }
                            }
                        };
                        // Read here, not through loadContactNumbers: that one delivers later, after
                        // this method has returned the list.
                        loaded.onNumbersLoaded(readContactNumbers(rawContactId));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("CallBlockingFragment", "Grup telefon numaraları alınamadı: " + e.getMessage());
        }
        return contacts;
    }

    /**
     * Async variant: it reads on the executor and delivers through runOnUi, after the caller has
     * already moved on.
     */
    public final void loadContactNumbers(long contactId, ContactNumbersCallback callback) {
        executor.execute(() -> {
            List<ContactNumber> numbers = readContactNumbers(contactId);
            runOnUi(() -> callback.onNumbersLoaded(numbers));
        });
    }

    /**
     * Reads the phone rows of one raw contact id and skips numbers that normalizePhoneNumber
     * rejects. Errors are swallowed, and the rows read so far are returned.
     */
    public final List<ContactNumber> readContactNumbers(long contactId) {
        List<ContactNumber> numbers = new ArrayList<>();
        Set<String> uniqueNumbers = new HashSet<>();
        try (Cursor cursor = requireContext().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                },
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ?",
                new String[]{String.valueOf(contactId)},
                null
        )) {
            while (cursor != null && cursor.moveToNext()) {
                int nameIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int numberIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String name = cursor.getString(nameIndex);
                String rawNumber = cursor.getString(numberIndex);
                String normalized = normalizePhoneNumber(rawNumber);
                // The dedup key joins name and number, e.g. "Ann||+442079460000", so the same
                // number under a different name is kept here but dropped later by
                // getGroupContacts.
                if (normalized != null && uniqueNumbers.add(name + "||" + normalized)) {
                    numbers.add(new ContactNumber(name, normalized));
                }
            }
        } catch (Exception ignored) {
        }
        return numbers;
    }

    /**
     * Accepts only numbers that parse without a region, that is with a plus and a country code,
     * and that are valid; a valid "+44 20 7946 0000" becomes "+442079460000". Anything else
     * returns null, and parse failures are logged.
     */
    public final String normalizePhoneNumber(String raw) {
        if (raw == null || raw.trim().isEmpty() || raw.equals("+")) return null;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            PhoneNumber number = phoneUtil.parse(raw, null);
            if (phoneUtil.isValidNumber(number)) {
                return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
            }
        } catch (NumberParseException e) {
            Log.e("CallBlockingFragment", "Numara normalizasyonu başarısız: " + e.getMessage());
        }
        return null;
    }

    /**
     * Used for picked contacts; unlike normalizePhoneNumber it also accepts national numbers.
     * Characters other than digits and plus are stripped first. Input with a plus parses without a
     * region, and other input parses against the default locale's country.
     */
    public final String normalizeContactNumber(String raw, PhoneNumberUtil phoneUtil) {
        if (raw == null || raw.trim().isEmpty()) return null;
        String clean = raw.replaceAll("[^0-9+]", "");
        String defaultCountry = Locale.getDefault().getCountry();

        try {
            if (clean.startsWith("+")) {
                PhoneNumber number = phoneUtil.parse(clean, null);
                if (phoneUtil.isValidNumber(number)) {
                    return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
                }
            } else {
                PhoneNumber number = phoneUtil.parse(clean, defaultCountry);
                if (phoneUtil.isValidNumber(number)) {
                    return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
                }

                // Retry national numbers with a leading zero using the device's country code
                if (clean.startsWith("0")) {
                    String noZero = clean.substring(1);
                    int countryCode = phoneUtil.getCountryCodeForRegion(defaultCountry);
                    // With a country code of 49, for example, "0301234567" becomes "+49301234567"
                    // before it is validated.
                    String e164 = "+" + countryCode + noZero;
                    try {
                        PhoneNumber parsedNoZero = phoneUtil.parse(e164, null);
                        if (phoneUtil.isValidNumber(parsedNoZero)) {
                            return phoneUtil.format(parsedNoZero, PhoneNumberUtil.PhoneNumberFormat.E164);
                        }
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (NumberParseException ignored) {
        }
        return null;
    }

    /**
     * Fills a new person rule from an incoming call: type person, the action prompt, note 'none'
     * and all times as the schedule. A name equal to the literal "Unknown" is not copied into the
     * name field.
     */
    public final void prefillFromCall(String number, String contactName) {
        typeView.setText(getString(R.string.block_type_person), false);
        actionView.setText(getString(R.string.prompt_select_action), false);
        noteView.setText(getString(R.string.block_name_none), false);
        scheduleView.setText(getString(R.string.block_schedule_all), false);

        // When number validation is on, as it is at start, the watcher prefixes and normalises the
        // number as it is set.
        numberInput.setText(number);
        if (!"Unknown".equals(contactName)) {
            contactNameInput.setText(contactName);
        }

        // All person rows are shown, then the note row is hidden again until a block action is
        // chosen; the custom schedule controls are hidden and their window cleared.
        setViewsVisible(new View[]{
                binding.actionLabel, binding.actionLayout,
                noteLabel, noteLayout,
                binding.nameLabel, binding.nameLayout, binding.numberLabel, numberLayout,
                binding.scheduleLabel, binding.scheduleLayout
        }, true);
        setViewsVisible(new View[]{noteLabel, noteLayout}, false);

        hideGroupFields();
        hideScheduleOptions();
        updateSaveButton();
    }

    /**
     * On the executor, reads the picked contact's name and id, then only its first phone row,
     * normalised through normalizeContactNumber. A missing row, an invalid number or any exception
     * leaves the result null, and that shows a toast instead of calling back.
     */
    public final void loadContactFromUri(Uri uri, ContactCallback callback) {
        executor.execute(() -> {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            ContactInfo result = null;

            try (Cursor contactCursor = requireContext().getContentResolver().query(uri, null, null, null, null)) {
                if (contactCursor != null && contactCursor.moveToFirst()) {
                    String name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String contactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String numberSelection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
                    String[] numberSelectionArgs = new String[]{contactId};
                    try (Cursor phones = requireContext().getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            numberSelection,
                            numberSelectionArgs,
                            null
                    )) {
                        if (phones != null && phones.moveToFirst()) {
                            int numberIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            String rawNumber = phones.getString(numberIndex);
                            String number = normalizeContactNumber(rawNumber, phoneUtil);
                            if (number != null) {
                                result = new ContactInfo(name, number);
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            ContactInfo finalResult = result;
            runOnUi(() -> {
                if (finalResult != null) {
                    callback.onContactLoaded(finalResult);
                } else {
                    Toast.makeText(requireContext(), R.string.error_no_valid_number, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the request code used by the contact-icon touch handler.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            Uri contactUri = data.getData();
            if (contactUri != null) {
                loadContactFromUri(contactUri, contact -> {
                    // The lookup finishes later, so the view may already be gone by then.
                    if (binding == null) return;
                    contactNameInput.setText(contact.getName());
                    // Setting the number runs it through the number watcher when validation is on.
                    numberInput.setText(contact.getNumber());
                    updateSaveButton();
                });
            }
        }
    }

    /**
     * Asks for confirmation first; only the 'yes' button reaches deleteRule.
     */
    public final void confirmDelete() {
        new AlertDialog.Builder(requireContext(), R.style.alert_dialog).setTitle(R.string.confirm_delete).setMessage(R.string.alert_delete_confirm).setPositiveButton(R.string.yes, (dialog, which) -> deleteRule()).setNegativeButton(R.string.no, null).create().show();
    }

    /**
     * Does nothing when no saved rule is being edited. Otherwise it deletes the rule and signals
     * the caller with the same result key and flag as saveRule.
     */
    public final void deleteRule() {
        if (selectedRule != null) {
            repository.deleteRule(selectedRule);
            Toast.makeText(requireContext(), R.string.success_deleted, Toast.LENGTH_SHORT).show();
            Bundle result = new Bundle();
            result.putBoolean("updated", true);
            getParentFragmentManager().setFragmentResult("call_blocking_result", result);
            navigateBack();
        }
    }

    /**
     * Opens two 24-hour pickers, seeded from timeRange when it matches HH:mm-HH:mm and otherwise
     * from 07:30 and 18:00. Edits in either picker are corrected as they happen, and only the
     * positive button writes the range back to timeRange and timeInput.
     */
    public final void showTimePickerDialog() {
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_time_range, null);

        TimePicker startTimePicker = dialogView.findViewById(R.id.start_time_picker);
        TimePicker endTimePicker = dialogView.findViewById(R.id.end_time_picker);

        // 24 saat formatını kullan
        startTimePicker.setIs24HourView(true);
        endTimePicker.setIs24HourView(true);

        if (timeRange != null && !timeRange.isEmpty() && timeRange.matches("\\d{2}:\\d{2}-\\d{2}:\\d{2}")) {
            // For example, "08:15-17:45" splits into a start of 8:15 and an end of 17:45.
            String[] times = timeRange.split("-");
            String[] startTime = times[0].split(":");
            String[] endTime = times[1].split(":");

            int startHour = Integer.parseInt(startTime[0]);
            int startMinute = Integer.parseInt(startTime[1]);
            int endHour = Integer.parseInt(endTime[0]);
            int endMinute = Integer.parseInt(endTime[1]);

            TimePickerHelper.setTime(startTimePicker, startHour, startMinute);
            TimePickerHelper.setTime(endTimePicker, endHour, endMinute);
        } else {
            TimePickerHelper.setTime(startTimePicker, 7, 30);
            TimePickerHelper.setTime(endTimePicker, 18, 0);
        }

        // A one-element array so the lambda below can change the flag.
        boolean[] alertShown = {false};
        TimePicker.OnTimeChangedListener timeChangedListener = (view, hourOfDay, minute) -> {
            int startHour = TimePickerHelper.getHour(startTimePicker);
            int startMinute = TimePickerHelper.getMinute(startTimePicker);
            int endHour = TimePickerHelper.getHour(endTimePicker);
            int endMinute = TimePickerHelper.getMinute(endTimePicker);

            // Başlangıç 23:59 olamaz, bitiş için en az bir dakika kalmalı
            if (startHour == 23 && startMinute == 59) {
                startMinute = 58; // Başlangıç saatini 23:58 olarak ayarla
                TimePickerHelper.setTime(startTimePicker, 23, 58);
                if (!alertShown[0]) {
                    alertShown[0] = true;
                }
            } else {
                alertShown[0] = false;
            }

            // Bitiş saatinin 24:00 olmasını önle
            if (endHour > 23 || (endHour == 23 && endMinute > 59)) {
                TimePickerHelper.setTime(endTimePicker, 23, 59); // Maksimum 23:59
                endHour = 23;
                endMinute = 59;
            }

            // Times are compared as minutes since midnight, e.g. 09:30 is 570.
            int startTotalMinutes = startHour * 60 + startMinute;
            int endTotalMinutes = endHour * 60 + endMinute;

            // Bitiş saati başlangıç saatinden sonra olmalı, en az 1 dakika fark olmalı
            if (endTotalMinutes <= startTotalMinutes) {
                // A start of 10:00 (600) with an end of 09:30 (570) moves the end to 601, shown as
                // 10:01.
                int newEndTotalMinutes = startTotalMinutes + 1; // En az 1 dakika sonrası
                int newEndHour = newEndTotalMinutes / 60;
                int newEndMinute = newEndTotalMinutes % 60;
                if (newEndHour == 24) {
                    newEndHour = 23;
                    newEndMinute = 59; // Maksimum 23:59
                }
                TimePickerHelper.setTime(endTimePicker, newEndHour, newEndMinute);
            }
        };

        startTimePicker.setOnTimeChangedListener(timeChangedListener);
        endTimePicker.setOnTimeChangedListener(timeChangedListener);

        new AlertDialog.Builder(requireContext(), R.style.alert_dialog)
                .setTitle(R.string.time_range_range)
                .setView(dialogView)
                .setPositiveButton(R.string.bekle, (dialog, which) -> {
                    int startHour = TimePickerHelper.getHour(startTimePicker);
                    int startMinute = TimePickerHelper.getMinute(startTimePicker);
                    int endHour = TimePickerHelper.getHour(endTimePicker);
                    int endMinute = TimePickerHelper.getMinute(endTimePicker);

                    // Locale.ROOT keeps ASCII digits whatever the device language, so the value
                    // still matches the HH:mm-HH:mm pattern checked elsewhere.
                    timeRange = String.format(Locale.ROOT, "%02d:%02d-%02d:%02d", startHour, startMinute, endHour, endMinute);

                    timeInput.setText(timeRange);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Restores a saved rule into the form. loadingRule stays true throughout, so restoring the day
     * chips cannot trip the at-least-one-day check, and it is cleared before the final save-button
     * update.
     */
    public final void populateFromRule(BlockingRule rule) {
        loadingRule = true;
        enableAllChips();

        RuleAction action = RuleAction.fromValue(rule.action);
        actionView.setText(action.getLabel(requireContext()), false);

        RuleType type = RuleType.fromValue(rule.type);
        typeView.setText(type.getLabel(requireContext()), false);


        setViewsVisible(new View[]{binding.scheduleLabel, binding.scheduleLayout}, true);
        if (type == RuleType.PERSON) {

            setViewsVisible(new View[]{binding.actionLabel, binding.actionLayout}, true);
            if (action == RuleAction.BLOCK) {
                setViewsVisible(new View[]{noteLabel, noteLayout}, true);
                // A block rule without a saved note shows the default note label.
                noteView.setText(rule.blockName == null ? getString(R.string.block_name_default) : rule.blockName, false);
            } else {
                setViewsVisible(new View[]{noteLabel, noteLayout}, false);
            }

            // resetPersonFields shows the person rows. Validation is forced on before the saved
            // number is set, so the watcher checks and normalises it.
            resetPersonFields();
            contactNameInput.setText(rule.name == null ? "" : rule.name);
            numberValidationEnabled = true;
            numberInput.setText(rule.number == null ? "" : rule.number);

        } else if (type == RuleType.GROUP) {
            setViewsVisible(new View[]{binding.actionLabel, binding.actionLayout, binding.scheduleLabel, binding.scheduleLayout}, true);
            setViewsVisible(new View[]{noteLabel, noteLayout}, false);

            // The saved group name becomes the only dropdown item, and groupPicked keeps
            // onTypeChanged from reopening the picker.
            selectedGroupName = rule.name;
            groupView.setText(selectedGroupName, false);

            setDropdownItems(groupView, Collections.singletonList(rule.name));

            showGroupField();
            setPersonFieldsEnabled(false);
            groupPicked = true;

        } else {
            setViewsVisible(new View[]{binding.actionLabel, binding.actionLayout, binding.scheduleLabel, binding.scheduleLayout}, true);
            setViewsVisible(new View[]{noteLabel, noteLayout}, false);

            contactNameInput.setText(rule.name != null ? rule.name : "");

            setPersonFieldsEnabled(false);
            hideGroupFields();
        }

        RuleSchedule schedule = RuleSchedule.fromValue(rule.schedule);
        scheduleView.setText(schedule.getLabel(requireContext()), false);
        // onScheduleChanged checks Monday and Wednesday when no day is checked; for a custom rule
        // with saved days, the loop below then sets every chip from the stored codes.
        onScheduleChanged(schedule.getLabel(requireContext()));

        if (schedule == RuleSchedule.CUSTOM) {
            timeInput.setText(rule.timeRange == null ? "07:30-18:00" : rule.timeRange);
            timeRange = rule.timeRange == null ? "07:30-18:00" : rule.timeRange;
            if (rule.days != null && !rule.days.isEmpty()) {
                // A chip is checked exactly when its WeekDay value appears among the codes, which
                // are split on bare commas just as buildRule joins them.
                List<String> savedDayCodes = Arrays.asList(rule.days.split(","));
                for (Chip chip : dayChips) {
                    String dayTag = chip.getTag().toString();
                    WeekDay weekDay = WeekDay.fromLabel(requireContext(), dayTag);
                    chip.setChecked(savedDayCodes.contains(weekDay.getValue()));
                }
            }
        }
        loadingRule = false;
        updateSaveButton();
    }

    /**
     * Reports only person block rules whose note is not the 'unreported' label. An empty stored
     * license is sent as null, and an empty stored device id is replaced by the telephony
     * service's id when permission allows. A SecurityException or a reporting failure is printed
     * and otherwise ignored, so saving still completes.
     */
    public final void sendBlockReport(BlockingRule rule) {
        RuleType type = RuleType.fromValue(rule.type);
        RuleAction action = RuleAction.fromValue(rule.action);
        if (type == RuleType.PERSON && action == RuleAction.BLOCK) {
            if (rule.blockName != null && !rule.blockName.equals(getString(R.string.block_name_unreported))) {
                String licenseKey = !ElvaLinSettings.getInstance().getLicense().isEmpty()
                        ? ElvaLinSettings.getInstance().getLicense() : null;
                String imei = ElvaLinSettings.getInstance().getImei();
                if (imei == null || imei.isEmpty()) {
                    TelephonyManager tm = (TelephonyManager) requireContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        try {
                            imei = tm.getDeviceId();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    BlockReporter.report(rule.number, rule.blockName, licenseKey, imei);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow drops queued contact reads and interrupts one that is running.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This is the null that the watchers and async callbacks check before touching views.
        binding = null;
    }
}
