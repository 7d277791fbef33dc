/*
 * Provides a recipients field that turns typed, pasted or preset addresses into Material chips
 * spread over two chip groups: a committed group that stays visible, and a floating group that is
 * shown with the edit text only while the input group is open. The constructor inflates the layout
 * and wires the click, focus, key and text listeners. Init then supplies suggestions and an
 * after-change callback. Text is split into chips on spaces, commas, semicolons and newlines, and
 * chips move between the groups by comparing measured widths against 80% of the committed group's
 * width, so the last row can share a line with the cursor. RecipientsGet reads both groups plus
 * any leftover text back as one space-separated string.
 */
package com.app.stealthmail.ui.custom_views

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.MultiAutoCompleteTextView
import androidx.core.content.ContextCompat
import com.app.stealthmail.R
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.activities.email.email_sender.types.eEmailTokenizer
import com.app.stealthmail.utils.eUtilsKeyboard
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.lang.ref.WeakReference

/**
 * Every view this class adds to the two chip groups is a Chip, and several helpers cast each child
 * to Chip on that basis.
 */
class eAutoCompleteEditTextWithChips : FrameLayout {
    /**
     * Called from afterTextChanged on every edit, including the edits this view makes itself with
     * setText.
     */
    interface eTextChangeListener {
        fun OnAfterTextChange()
    }

    /**
     * Divider under the edit text; its colour and height change with focus.
     */
    private var editTextDivider: View? = null
    /**
     * Height from the inflated layout params, read once so that focus loss can restore it after
     * focus gain has scaled it.
     */
    private var editTextDividerHeight: Int? = null

    /**
     * True only while the input group is shown; when it is false, a chip click opens the input
     * group instead of selecting the chip.
     */
    private var isEditable: Boolean = false
    /**
     * Set by Enable; while it is false, clicks on the field and on chips do not open editing.
     */
    private var isUIEnabled: Boolean = true
    /**
     * Re-entrancy guard: the text handler calls setText, which fires the watcher again, and those
     * nested calls must skip processing so chips are not created twice.
     */
    private var isEditUnderConstruction = false

    /**
     * Held weakly, so this view does not keep the listener alive; once the listener is collected,
     * get() returns null and the callback is skipped.
     */
    private var errorListener: WeakReference<eTextChangeListener>? = null

    // components
    private var chipGroupView: ChipGroup? = null
    /**
     * Chips shown next to the edit text while editing; ShowInputGroup(false) hides them together
     * with the edit text.
     */
    private var floatingChipGroupView: ChipGroup? = null
    /**
     * Single input field; each completed address leaves it as a chip and the field is then
     * cleared.
     */
    private var editTextView: MultiAutoCompleteTextView? = null

    /**
     * Both shorter constructors delegate with null attributes or style 0, so all setup runs in the
     * three-argument constructor.
     */
    constructor(_context: Context) : this(_context, null, 0)
    constructor(_context: Context, _attrs: AttributeSet?) : this(_context, _attrs, 0)
    constructor(
        _context: Context,
        _attrs: AttributeSet?,
        _defStyleAttr: Int
    ) : super(_context, _attrs, _defStyleAttr) {
        // With attachToRoot true, inflate returns the root, so view is this FrameLayout; the
        // drop-down anchor and the click listener below therefore cover the whole field.
        val view = LayoutInflater
            .from(_context)
            .inflate(R.layout.fragment_email_compose_recipients_field, this, true)

        editTextView = view.findViewById(R.id.fragment_email_send_compose_recipients)
        chipGroupView = view.findViewById(R.id.fragment_email_send_compose_recipients_chips_container)
        floatingChipGroupView = view.findViewById(R.id.fragment_email_send_compose_recipients_chips_floating_container)
        editTextDivider = view.findViewById(R.id.fragment_email_send_compose_divider)

        editTextDividerHeight = editTextDivider?.layoutParams?.height

        editTextView?.let {
            it.setDropDownAnchor(view.id)
            // Suggestions appear after the first character of a token.
            it.threshold = 1
            it.setTokenizer(eEmailTokenizer())
        }

        // Listeners are attached only after all child views are looked up, since each listener
        // reads them.
        ConfigureViewOnClickListener(view)
        ConfigureOnFocusChangeListener()
        ConfigureOnKeyListener()
        ConfigureOnTextChangeListener()
    }

    /**
     * Installs suggestions only when a list is given and otherwise keeps any earlier adapter; the
     * listener is always replaced, and passing null leaves a reference whose get() is null.
     */
    fun Init(_suggestions: List<String>?, _errorListener: eTextChangeListener?) {
        eLog.DEBUG(TAG, "[Init] ")

        if (_suggestions != null) {
            editTextView?.setAdapter(
                ArrayAdapter(
                    context,
                    android.R.layout.simple_list_item_1,
                    _suggestions
                )
            )
        }
        errorListener = WeakReference(_errorListener)
    }

    /**
     * Adds preset addresses as committed chips after the existing ones, then collapses the input
     * group; null or blank input changes nothing.
     */
    fun RecipientsAdd(_recipients: String?) {
        if (_recipients.isNullOrBlank()) return
        eLog.DEBUG(TAG, "[RecipientsAdd] _recipients/" + _recipients)

        val recipients =
            EMAIL_DIVIDERS_REGEX.split(_recipients, 0)
                .filter { it.isNotBlank() }
                .map { it.trim() }

        // Invalid pieces still become chips; ValidateChip gives them the warning colour.
        recipients.forEach { AddChipToGroup(it, chipGroupView!!) }

        ShowInputGroup(false)
    }

    fun RecipientsGet(): String {
        val recipients: MutableList<String> = mutableListOf()

        recipients += GetRecipientsFromChipGroup(chipGroupView)
        recipients += GetRecipientsFromChipGroup(floatingChipGroupView)
        if (editTextView?.text.isNullOrBlank() == false) {
            recipients += editTextView!!.text.toString()
        }

        return recipients.joinToString(separator = " ") { it }
    }

    /**
     * Disables the views and records the state that the field and chip click handlers check.
     */
    fun Enable(_on: Boolean) {
        isUIEnabled = _on
        editTextView?.isEnabled = _on
        chipGroupView?.isEnabled = _on
        floatingChipGroupView?.isEnabled = _on
    }

    private fun ConfigureViewOnClickListener(_view: View) {
        // Tapping anywhere on the field opens the input group and focuses the edit text, unless
        // the UI is disabled.
        _view.setOnClickListener {
            if (isUIEnabled) {
                ShowInputGroup(true)
                editTextView?.requestFocus()
            }
        }
    }

    private fun ConfigureOnFocusChangeListener() {
        // Chips handling and edit text divider
        editTextView?.setOnFocusChangeListener {
            _, hasFocus ->

            eLog.DEBUG(TAG, "[ConfigureOnFocusChangeListener] _hasFocus/" + hasFocus)

            // Chips are updated before the divider on every focus change.
            ConfigureChipsOnFocusChange(_hasFocus = hasFocus)
            ConfigureEditTextDividerOnFocusChange(hasFocus)
        }
    }

    /**
     * Focus loss commits the input: leftover text becomes a committed chip, floating chips join
     * the committed group, and the input group collapses when at least one committed chip exists.
     * Focus gain pulls the committed last row back beside the cursor when it fits.
     */
    private fun ConfigureChipsOnFocusChange(_hasFocus: Boolean) {
        eLog.DEBUG(TAG, "[ConfigureChipsOnFocusChange] ")

        if (!_hasFocus) {
            val possibleToAddChip = !editTextView?.text.isNullOrBlank()
            if (possibleToAddChip) {
                AddChipToGroup(GetFormattedText(editTextView?.text), chipGroupView)
                editTextView?.setText(null)
            }
            // add all chips if needed
            CopyAllChipsFromOneGroupToAnother(floatingChipGroupView, chipGroupView)

            if (chipGroupView!!.childCount > 0) {
                // With no chips, the edit text stays visible, so the field never collapses to
                // nothing.
                ShowInputGroup(false)
            }

            // Leaves no chip in the selected state once editing ends.
            HideChipCloseIcons()
        } else {
            RecomposeChipsIfPossible()
        }
    }

    private fun ConfigureEditTextDividerOnFocusChange(_hasFocus: Boolean) {
        eLog.DEBUG(TAG, "[ConfigureEditTextDividerOnFocusChange] ")

        // The focused state uses a lighter accent and 1.5 times the stored height, truncated by
        // toInt, so 3 becomes 4; the unfocused state restores the stored height.
        val colorId: Int = if (_hasFocus) R.color.accent_light else R.color.accent
        val dividerHeight: Int? =
            if (_hasFocus) (editTextDividerHeight!! * 1.5).toInt() else editTextDividerHeight

        editTextDivider?.setBackgroundColor(
            ContextCompat.getColor(context, colorId)
        )
        editTextDivider?.layoutParams?.height = dividerHeight!!
        // Changing the layout params object in place does not trigger a relayout by itself, hence
        // the explicit request.
        editTextDivider?.requestLayout()
    }

    private fun ConfigureOnKeyListener() {
        // Manage chips
        editTextView?.setOnKeyListener { _, _keyCode, _event ->
            eLog.DEBUG(TAG, "[ConfigureOnKeyListener] on click")

            // Backspace on an empty field deletes the nearest chip instead of text, then
            // rebalances the two groups.
            if (_keyCode == KeyEvent.KEYCODE_DEL && _event.action == KeyEvent.ACTION_DOWN) {
                if (editTextView?.text?.isBlank() == true) {
                    // remove latest chip
                    RemoveLastChipFromGroup()
                    // do chips recomposing if possible
                    RecomposeChipsIfPossible()
                }
            }

            // When Enter is released, a field holding only whitespace, such as the inserted
            // newline, is cleared.
            if (_keyCode == KeyEvent.KEYCODE_ENTER && _event.action == KeyEvent.ACTION_UP) {
                // remove new line character
                if (editTextView?.text?.isBlank() == true) {
                    editTextView?.setText(null)
                }
            }

            // Returning false lets the edit text still handle the key normally.
            false
        }
    }

    /**
     * Registers two watchers. The first turns input into chips under the re-entrancy guard; the
     * second notifies the listener after every change, with no guard.
     */
    private fun ConfigureOnTextChangeListener() {
        eLog.DEBUG(TAG, "[ConfigureOnTextChangeListener]")

        // manage input new line character
        editTextView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                _text: CharSequence?,
                _start: Int,
                _count: Int,
                _after: Int
            ) {

            }

            override fun onTextChanged(
                _text: CharSequence?,
                _start: Int,
                _before: Int,
                _count: Int
            ) {
                if (!isEditUnderConstruction) {
                    isEditUnderConstruction = true

                    eLog.DEBUG(
                        TAG,
                        "[ConfigureOnTextChangeListener][doOnTextChanged] _text/$_text, _start/$_start, before/$_before, count/$_count"
                    )

                    // paste case
                    var str: CharSequence? = null
                    // By default the whole current text is examined, as for a single typed
                    // character.
                    var excess: CharSequence? = _text
                    if (_count > 1) {
                        eLog.DEBUG(
                            TAG,
                            "[ConfigureOnTextChangeListener][doOnTextChanged] str/" + _text?.subSequence(
                                _start,
                                _start + _count
                            ).toString()
                        )
                    }
                    if (_count > 1) {
                        // When more than one character arrives at once (paste or suggestion pick),
                        // str is the text after the inserted range and is kept in the field as the
                        // tail; the text up to the range's end is checked for recipients.
                        str = _text?.subSequence(_start + _count, _text!!.length)
                        excess = _text?.subSequence(0, _start + _count)
                    }

                    // The steps run in this order: clear a lone newline, split divider-separated
                    // input into chips, move floating chips up if the row is crowded, then chip a
                    // single completed address. Their setText calls re-enter the watcher but are
                    // skipped, so each later step reads the field as the earlier steps left it.
                    HandleInputNewLineCharacter(excess)
                    InsertRecipientsIfPossible(excess, _textTail = str?.toString())
                    HandleEditTextLineBreak()
                    AddChipIfPossible()

                    // Reset so the next user edit is processed.
                    isEditUnderConstruction = false
                }
            }

            override fun afterTextChanged(_text: Editable?) {}
        })

        editTextView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                _s: CharSequence?,
                _start: Int,
                _count: Int,
                _after: Int
            ) {
            }

            override fun onTextChanged(
                _s: CharSequence?,
                _start: Int,
                _before: Int,
                _count: Int
            ) {
            }

            override fun afterTextChanged(_s: Editable?) {
                eLog.DEBUG(TAG, "[ConfigureOnTextChangeListener] doAfterTextChanged")
                // Fires for user edits and for every setText done by the handlers above.
                errorListener?.get()?.OnAfterTextChange()
            }
        })
    }

    // [START] Recipient chip list recomposing methods
    private fun InsertRecipientsIfPossible(_text: CharSequence?, _textTail: String?) {
        eLog.DEBUG(TAG, "[InsertRecipientsIfPossible] _text/$_text")

        // check the input for email dividers
        if (EMAIL_DIVIDERS_REGEX.containsMatchIn(_text.toString())) {
            // copy all chips from floating group to group if present
            if (floatingChipGroupView!!.childCount > 0) {
                CopyAllChipsFromOneGroupToAnother(
                    floatingChipGroupView,
                    chipGroupView
                )
            }
            _text?.let {
                EMAIL_DIVIDERS_REGEX.split(it, 0)
                    .filter { it.isNotBlank() }
                    .map { it.trim() }
                    .forEach {
                        eLog.DEBUG(TAG, "[InsertRecipientsIfPossible] check/$it")

                        // Pieces are not validated here; ValidateChip gives invalid ones the
                        // warning colour.
                        AddChipToGroup(it, floatingChipGroupView!!)
                    }
            }
            // keep the pasted tail in the edit text
            editTextView?.setText(_textTail)

            _textTail?.let {
                if (floatingChipGroupView!!.childCount > 0) {
                    CopyAllChipsFromOneGroupToAnother(
                        floatingChipGroupView,
                        chipGroupView
                    )
                }
            }
        }
    }

    /**
     * Moves all floating chips up to the committed group when the cursor row is crowded. That
     * happens when the floating group is wider than 80% of the committed width, or when the field
     * has text that wraps onto more than one line without containing a newline. For example, a
     * committed width of 1000 and a floating width of 850 exceed 800, so the floating chips move.
     */
    private fun HandleEditTextLineBreak() {
        eLog.DEBUG(TAG, "[HandleEditTextLineBreak] ")

        val overflow = floatingChipGroupView!!.width.toDouble() > (chipGroupView!!.width * CHIP_GROUP_FILL_FACTOR)

        val hasText = editTextView?.text?.isNotBlank() ?: false

        val lineBreak = editTextView!!.lineCount > 1
                && !NEW_LINE_CHARACTER_REGEX.containsMatchIn(editTextView!!.text)

        // && binds tighter than ||, so wrapped text counts only together with hasText, and nothing
        // moves when the floating group is empty.
        if (floatingChipGroupView?.childCount!! > 0 && (overflow || hasText && lineBreak)) {
            CopyAllChipsFromOneGroupToAnother(floatingChipGroupView, chipGroupView)
        } else {
            editTextView!!.text.replace(
                NEW_LINE_CHARACTER_REGEX,
                BLANK_STRING
            )
        }
    }

    /**
     * Clears the field when it holds only whitespace that includes a newline, such as Enter
     * pressed on an empty field.
     */
    private fun HandleInputNewLineCharacter(_text: CharSequence?) {
        eLog.DEBUG(TAG, "[HandleInputNewLineCharacter] _text/$_text")

        if (_text.isNullOrBlank() && NEW_LINE_CHARACTER_REGEX.containsMatchIn(_text.toString())) {
            // remove new line character
            editTextView?.setText(null)
        }
    }

    /**
     * When IsPossibleToAddChip accepts the field, turns it into one floating chip with the
     * dividers stripped, then clears the field.
     */
    private fun AddChipIfPossible() {
        if (IsPossibleToAddChip(editTextView)) {
            eLog.DEBUG(TAG, "[AddChipIfPossible] ")

            AddChipToGroup(GetFormattedText(editTextView?.text), floatingChipGroupView)
            // reset edit text
            editTextView?.setText(null)
        }
    }

    /**
     * Looks up chips by child index; every index must be in range and every child must be a Chip.
     */
    private fun GetChipsAt(
        _chipGroup: ChipGroup,
        _indexesList: List<Int>
    ): List<Chip> {
        eLog.DEBUG(TAG, "[GetChipsAt] ")

        val chips: MutableList<Chip> = mutableListOf()
        _indexesList.forEach {
            val chip = _chipGroup.getChildAt(it) as Chip
            chips.add(chip)
        }
        return chips
    }

    /**
     * Approximates line wrapping by summing chip widths; when the running sum exceeds the group
     * width, a new row starts at that chip. Spacing between chips is not counted. For example,
     * group width 300 with chips of 120, 120 and 100 gives sums of 120, 240 and 340, so the last
     * row is index 2 alone.
     */
    private fun GetLastRowChipsIndexes(_chipGroup: ChipGroup): List<Int> {
        eLog.DEBUG(TAG, "[GetLastRowChipsIndexes] ")

        val indexes: MutableList<Int> = mutableListOf()
        var rowWidth = 0

        for (i in 0 until _chipGroup.childCount) {
            indexes.add(i)
            val child: View = _chipGroup.getChildAt(i)

            rowWidth += child.width
            if (rowWidth > _chipGroup.width) {
                indexes.clear()
                indexes.add(i)
                rowWidth = chipGroupView?.getChildAt(i)!!.width
            }
        }
        return indexes
    }

    /**
     * Returns an empty list for a null or empty group, so callers see a last-row width of 0.
     */
    private fun GetChipsFromLastRow(_chipGroup: ChipGroup?): List<Chip> {
        eLog.DEBUG(TAG, "[GetChipsFromLastRow] ")

        val chips: MutableList<Chip> = mutableListOf()

        if (_chipGroup == null || _chipGroup.childCount <= 0) {
            return chips
        }

        val lastItems = GetLastRowChipsIndexes(_chipGroup)

        return GetChipsAt(_chipGroup, lastItems)
    }

    /**
     * Takes floating chips from the front while the widths taken so far stay under the space left
     * in the committed group's last row. The check happens before each add, so the last chip may
     * overshoot. For example, committed width 1000 and last row 500 leave 300; floating chips of
     * 200, 150 and 100 give running sums of 0 and 200, both under 300, then 350 stops the loop, so
     * two chips are returned.
     */
    private fun GetChipsPossibleToReplace(_lastRowWidth: Int): List<Chip> {
        eLog.DEBUG(TAG, "[GetChipsPossibleToReplace] ")

        val chips: MutableList<Chip> = mutableListOf()
        if (_lastRowWidth > 0 && floatingChipGroupView!!.childCount > 0) {
            for (i in 0 until floatingChipGroupView!!.childCount) {
                if (chips.sumOf { it.width } < (chipGroupView!!.width * CHIP_GROUP_FILL_FACTOR) - _lastRowWidth) {
                    chips.add(floatingChipGroupView!!.getChildAt(i) as Chip)
                } else {
                    break
                }
            }
        }
        return chips
    }

    /**
     * Balances the groups in one of two ways. If there are no floating chips and the committed
     * last row is narrower than 80% of the width, that whole row moves into the floating group so
     * it sits beside the cursor. Otherwise, floating chips that fit into the committed last row
     * move back. For example, with width 1000, a last row of 500 (under 800) and an empty floating
     * group, the last row moves into the floating group.
     */
    private fun RecomposeChipsIfPossible() {
        eLog.DEBUG(TAG, "[RecomposeChipsIfPossible] ")

        val chips = GetChipsFromLastRow(chipGroupView)

        val lastRowWidth = chips.sumOf { it.width }
        // Computed before the first branch; when that branch runs, the floating group is empty, so
        // this list is empty too.
        val chipsPossibleToReplace = GetChipsPossibleToReplace(lastRowWidth)

        // remove last row chips from chip one group and insert to chip group floating
        if (lastRowWidth > 0
            && floatingChipGroupView!!.childCount == 0
            && (lastRowWidth.toDouble() < (chipGroupView!!.width * CHIP_GROUP_FILL_FACTOR))
        ) {
            chips.forEach {
                CopyChipFromOneGroupToAnother(
                    _chip = it,
                    _oldChipGroup = chipGroupView,
                    _newChipGroup = floatingChipGroupView
                )
            }
            return
        }
        // remove separated chips from chip group floating and insert to chip group
        if (chipsPossibleToReplace.size > 0) {
            chipsPossibleToReplace.forEach {
                CopyChipFromOneGroupToAnother(
                    _chip = it,
                    _oldChipGroup = floatingChipGroupView,
                    _newChipGroup = chipGroupView
                )
            }
        }
    }

    /**
     * A view can have only one parent, so the chip is removed from the old group before being
     * added to the new one. The close listener is rebound so that it removes the chip from the
     * group it now belongs to.
     */
    private fun CopyChipFromOneGroupToAnother(
        _chip: Chip,
        _oldChipGroup: ChipGroup?,
        _newChipGroup: ChipGroup?
    ) {
        eLog.DEBUG(TAG, "[CopyChipFromOneGroupToAnother] ")

        _oldChipGroup?.removeView(_chip)
        _newChipGroup?.addView(_chip)

        _chip.setOnCloseIconClickListener {
            _newChipGroup?.removeView(_chip)
            RecomposeChipsIfPossible()
        }
    }

    /**
     * Children are copied out before removeAllViews so that indexes do not shift during removal;
     * chips keep their order and are appended after the target's existing chips. Does nothing when
     * either group is null.
     */
    private fun CopyAllChipsFromOneGroupToAnother(
        _oldChipGroup: ChipGroup?,
        _newChipGroup: ChipGroup?
    ) {
        eLog.DEBUG(TAG, "[CopyAllChipsFromOneGroupToAnother] ")

        if ((_oldChipGroup == null || _newChipGroup == null))
            return

        val chips: MutableList<Chip> = mutableListOf()
        for (i in 0 until _oldChipGroup.childCount) {
            chips.add(_oldChipGroup.getChildAt(i) as Chip)
        }
        _oldChipGroup.removeAllViews()
        chips.forEach { chip ->
            _newChipGroup.addView(chip)
            chip.setOnCloseIconClickListener {
                _newChipGroup.removeView(chip)
                RecomposeChipsIfPossible()
            }
        }
    }
    // [END] Recipient chip list recomposing methods

    private fun IsPossibleToAddChip(_view: MultiAutoCompleteTextView?): Boolean {
        if (_view == null) {
            return false
        }
        // Ignore empty messages.
        if (_view.text.isNullOrBlank()) return false

        if (NEW_LINE_CHARACTER_REGEX.containsMatchIn(_view.text.toString())) {
            return true
        }

        // Use a comma/semicolon/space as a trigger character.
        if (EMAIL_DIVIDERS_REGEX.containsMatchIn(_view.text.toString())) {
            val addressee = _view.text
            // Add a chip only for a valid email address.
            if (Patterns.EMAIL_ADDRESS.matcher(GetFormattedText(addressee)).matches()) {
                return true
            }
        }

        return false

    }

    /**
     * Deletes from the floating group first, since its chips sit beside the cursor, and falls back
     * to the committed group; nothing happens when both are empty.
     */
    private fun RemoveLastChipFromGroup() {
        eLog.DEBUG(TAG, "[RemoveLastChipFromGroup] ")

        if (floatingChipGroupView!!.childCount > 0) {
            floatingChipGroupView!!.removeViewAt(floatingChipGroupView!!.childCount - 1)
        } else if (chipGroupView!!.childCount > 0) {
            chipGroupView!!.removeViewAt(chipGroupView!!.childCount - 1)
        }
    }

    /**
     * Removes the chip from whichever group holds it, trying the committed group first.
     */
    private fun RemoveChipFromGroup(_chip: Chip) {
        eLog.DEBUG(TAG, "[RemoveChipFromGroup] ")

        if (chipGroupView != null && chipGroupView!!.indexOfChild(_chip) != -1) {
            chipGroupView?.removeView(_chip)
        } else {
            floatingChipGroupView?.removeView(_chip)
        }
    }

    /**
     * Creates a chip with its close icon hidden; ConfigureChip shows the icon when the chip is
     * selected. A null text or null group adds nothing.
     */
    private fun AddChipToGroup(_email: String?, _chipGroup: ChipGroup?) {
        eLog.DEBUG(TAG, "[AddChipToGroup] _email/$_email")

        if (_chipGroup == null || _email == null) {
            return
        } else {
            this.let {
                val chip = Chip(context)
                chip.ensureAccessibleTouchTarget(0)
                chip.text = _email
                chip.isClickable = true
                chip.isCheckable = false
                chip.isCloseIconVisible = false
                // Removing a chip frees row space, so the groups are rebalanced afterwards.
                chip.setOnCloseIconClickListener {
                    _chipGroup.removeView(chip)

                    RecomposeChipsIfPossible()
                }

                ValidateChip(chip)
                ConfigureChip(chip)

                _chipGroup.addView(chip)
            }
        }
    }

    /**
     * The committed group always stays visible; only the floating group and the edit text toggle.
     * Opening also focuses the field and shows the keyboard.
     */
    private fun ShowInputGroup(_on: Boolean) {
        eLog.DEBUG(TAG, "[ShowInputGroup] _on/$_on")

        // update floatingChipGroupView field
        floatingChipGroupView?.visibility = if (_on) View.VISIBLE else View.GONE
        editTextView?.visibility = if (_on) View.VISIBLE else View.GONE

        isEditable = _on
        if (_on) {
            editTextView?.requestFocus()
            eUtilsKeyboard.Show(editTextView!!)
        }
    }

    /**
     * Invalid addresses get the warning background; the whole chip text must match the email
     * pattern.
     */
    private fun ValidateChip(_chip: Chip) {
        val color =
            if (Patterns.EMAIL_ADDRESS.matcher(_chip.text).matches()) R.color.accent_darker else R.color.background_warning
        _chip.chipBackgroundColor =
            ColorStateList.valueOf(ContextCompat.getColor(context, color))
    }

    /**
     * Outside editing or while disabled, a chip click calls ShowInputGroup(isUIEnabled), so a
     * disabled field collapses and an enabled one opens. During editing, a first click selects the
     * chip by showing only its close icon, and a click on the selected chip swaps text with the
     * field.
     */
    private fun ConfigureChip(_chip: Chip) {
        eLog.DEBUG(TAG, "[ConfigureChip]")

        _chip.setOnClickListener {
            if (!isUIEnabled || !isEditable) {
                ShowInputGroup(isUIEnabled)
            } else {
                if (_chip.isCloseIconVisible) {
                    val str = editTextView
                    if (str == null) return@setOnClickListener
                    // With an empty field, the chip's text moves into the field with the cursor at
                    // its end and the chip is removed, so the address can be edited. Otherwise the
                    // chip takes the field's trimmed text and is recoloured.
                    if (str.text.isNullOrBlank()) {
                        editTextView?.setText(_chip.text)
                        editTextView?.setSelection(_chip.text.length)

                        RemoveChipFromGroup(_chip)
                    } else {
                        _chip.setText(editTextView!!.text.trim())
                        editTextView?.setText(null)

                        ValidateChip(_chip)
                    }
                } else {
                    // turn all chips in group into their default state
                    // (without close icon)
                    HideChipCloseIcons()

                    _chip.isCloseIconVisible = true
                }
            }
        }
    }

    /**
     * Clears the selected state in both groups; non-chip children are skipped.
     */
    private fun HideChipCloseIcons() {
        eLog.DEBUG(TAG, "[HideChipCloseIcons]")

        for (i in 0 until chipGroupView!!.childCount) {
            val chip = chipGroupView?.getChildAt(i)
            if (chip is Chip) {
                chip.isCloseIconVisible = false
            }
        }

        for (i in 0 until floatingChipGroupView!!.childCount) {
            val chip = floatingChipGroupView?.getChildAt(i)
            if (chip is Chip) {
                chip.isCloseIconVisible = false
            }
        }
    }

    private fun GetFormattedText(_text: Editable?): String {
        eLog.DEBUG(TAG, "[GetFormattedText] _text/$_text")

        val str = _text.toString().trim()

        // Remove all dividers from the text.
        return EMAIL_DIVIDERS_REGEX.replace(str, BLANK_STRING)
    }

    /**
     * Reads chip texts in child order; a null group yields an empty list.
     */
    private fun GetRecipientsFromChipGroup(_chipGroup: ChipGroup?): List<String> {
        val recipients: MutableList<String> = mutableListOf()

        _chipGroup?.apply {
            for (i in 0 until this.childCount) {
                val child = this.getChildAt(i) as Chip
                recipients.add(child.text.toString())
            }
        }

        eLog.DEBUG(
            TAG,
            "[GetRecipientsFromChipGroup] recipients/" + recipients.joinToString { it })

        return recipients
    }

    companion object {
        private const val TAG = "eAutoCompleteEditTextWithChips"

        /**
         * Matches a single space, comma or semicolon; consecutive dividers therefore produce empty
         * pieces, which callers filter out.
         */
        private val EMAIL_DIVIDERS_REGEX = """([ ,;])""".toRegex()
        private val NEW_LINE_CHARACTER_REGEX = "\n".toRegex()
        /**
         * Share of the committed group's width treated as full in the overflow, last-row and fit
         * checks.
         */
        private const val CHIP_GROUP_FILL_FACTOR = 0.8

        private const val BLANK_STRING = ""
    }
}
