/*
 * A ConstraintLayout that builds, from its styled attributes, a single-line edit field. It can
 * also add a label above the field, an eye button at its end and an error text below it. The
 * constructor reads the attributes once and links the child views by id: edit_text_label,
 * edit_text_edit, edit_text_end_icon and edit_text_space. Errors are shown by ErrorShow and
 * removed by ErrorHide, and both run ErrorAnimateSlide. The isErrorShowing and isErrorHiding flags
 * are shared with the slide's end listener, so two slides never overlap and a cancelled slide-out
 * cannot clear a newer error. A TextWatcher on the field calls ErrorHide on every edit, so typing
 * dismisses any shown error.
 */
package com.app.stealthmail.ui.custom_views.edit_text

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.app.stealthmail.R
import com.app.stealthmail.ui.custom_views.eEditTextAutoCleanable
import com.app.stealthmail.utils.eUtilsKeyboard

class eTextInputLayout @JvmOverloads constructor (
    _context:Context
    , _attrs:AttributeSet? = null
    , _defStyleAttr:Int = R.style.eTextInputLayout):ConstraintLayout(_context , _attrs , _defStyleAttr){
    /*______________________________________________________________________*/
    companion object{
        private const val TAG = "eTextInputLayout"
        /**
         * Duration of the error slide's TranslateAnimation in milliseconds. The companion
         * ValueAnimator keeps its own default duration.
         */
        private const val ERROR_ANIMATION_DURATION:Long = 250
    }
    /*______________________________________________________________________*/

    internal var isErrorHiding = false
    /**
     * isErrorHiding is true from the start of a slide-out until it ends or ErrorShow cancels it.
     * isErrorShowing is true only while a slide-in runs.
     */
    internal var isErrorShowing = false

    private var labelText:AppCompatTextView? = null
    private var iconView: eCheckableImageButton?= null
    /**
     * Assigned partway through init, after the label and icon are built. The icon's click listener
     * and the posted transformation only read it later, once it is set.
     */
    internal lateinit var editText:AppCompatEditText
    private var errorLayout: FrameLayout? = null
    /**
     * Stays null unless error_visible is present and true, and every error method returns early or
     * skips its work in that case.
     */
    internal var errorView:AppCompatTextView? = null

    init {

        // The icon's click listener captures this reference, because inside its apply block `this`
        // is the button rather than the layout.
        var layout = this
        val styledAttributes = _context.obtainStyledAttributes(
            _attrs ,
            R.styleable.eTextInputLayout ,
            0 ,
            _defStyleAttr)

        val height =
            _context
                .resources
                .getDimension(R.dimen.edit_text_height).toInt()

        // Width 0 means match constraints, so the field stretches between its start and end
        // anchors. Its height is fixed by the edit_text_height dimension.
        var editParams = LayoutParams(0 , height)
        editParams.startToStart = LayoutParams.PARENT_ID
        editParams.endToEnd = LayoutParams.PARENT_ID
        editParams.horizontalChainStyle = LayoutParams.CHAIN_SPREAD
        editParams.topMargin = 0

        val iconSize =
            _context
                .resources
                .getDimension(R.dimen.edit_text_icon_size).toInt()

        var iconParams = LayoutParams(iconSize,iconSize)
        iconParams.topToTop = LayoutParams.PARENT_ID
        iconParams.endToEnd = LayoutParams.PARENT_ID
        // The icon's bottom lines up with the edit field's bottom, lifted by a quarter margin, and
        // its start hangs off the field's end, so the two sit side by side.
        iconParams.bottomToBottom = R.id.edit_text_edit
        iconParams.startToEnd = R.id.edit_text_edit
        iconParams.bottomMargin =
            _context
                .resources
                .getDimension(R.dimen.margin_default_quarter)
                .toInt()
        // The label is built only when label_visible is present and true, so leaving the attribute
        // out means no label even though getBoolean defaults to true.
        if(styledAttributes.hasValue(R.styleable.eTextInputLayout_label_visible)
            && styledAttributes.getBoolean(R.styleable.eTextInputLayout_label_visible , true)){
            val  labelParams = LayoutParams(0,LayoutParams.WRAP_CONTENT)
            labelParams.topToTop = LayoutParams.PARENT_ID
            labelParams.endToEnd = LayoutParams.PARENT_ID
            labelParams.startToStart = LayoutParams.PARENT_ID
            labelParams.bottomToTop = R.id.edit_text_edit
            labelParams.marginStart = _context
                .resources
                .getDimension(R.dimen.margin_default_quarter).toInt()
            labelParams.marginEnd = _context
                .resources
                .getDimension(R.dimen.margin_default_quarter).toInt()
            // Clearing the parent-top anchor and pointing the field and icon at the label's bottom
            // stacks both under the label. Only the label anchor then applies to their tops.
            editParams.topToTop = LayoutParams.UNSET
            editParams.topToBottom = R.id.edit_text_label
            iconParams.topToTop = LayoutParams.UNSET
            iconParams.topToBottom = R.id.edit_text_label
            if(styledAttributes.hasValue(R.styleable.eTextInputLayout_label_bottom_margin))
                labelParams.bottomMargin = styledAttributes.getDimension(
                    R.styleable.eTextInputLayout_label_bottom_margin
                    , 0f
                ).toInt()

            labelText = AppCompatTextView(_context).apply {
                id = R.id.edit_text_label
                layoutParams = labelParams
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END

                // getDimension already returns pixels with dp or sp converted, so the size is
                // applied as COMPLEX_UNIT_PX to avoid scaling it a second time.
                if (styledAttributes.hasValue(R.styleable.eTextInputLayout_label_text_size))
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX
                        , styledAttributes.getDimension(
                            R.styleable.eTextInputLayout_label_text_size
                            , _context
                                .resources
                                .getDimension(R.dimen.text_size)
                        )
                    )
                if (styledAttributes.hasValue(R.styleable.eTextInputLayout_label_color))
                    setTextColor(
                        styledAttributes.getColorStateList(
                            R.styleable.eTextInputLayout_label_color
                        )
                    )
                // The attribute holds a family name string, which Typeface.create resolves with
                // normal weight.
                if (styledAttributes.hasValue(R.styleable.eTextInputLayout_label_font_family))
                    typeface = Typeface.create(
                        styledAttributes.getString(
                            R.styleable.eTextInputLayout_label_font_family
                        ) , Typeface.NORMAL
                    )

            }
            addView(labelText)
        }

        // The eye icon is added only when icon_visible is present and true. The field's end then
        // moves from the parent to the icon's start, so the field shrinks to leave room for the
        // icon.
        if(styledAttributes.hasValue(R.styleable.eTextInputLayout_icon_visible)
            && styledAttributes.getBoolean(R.styleable.eTextInputLayout_icon_visible , true)
        ){
            editParams.endToEnd = LayoutParams.UNSET
            editParams.endToStart = R.id.edit_text_end_icon
            iconView = eCheckableImageButton(_context).apply {
                id = R.id.edit_text_end_icon
                layoutParams = iconParams
                isChecked = false
                background = ContextCompat
                    .getDrawable(_context , R.drawable.ripple_background_transparent_circle)
                setColorFilter(
                    ContextCompat.getColor(
                        _context
                        , R.color.accent_light_selector
                    )
                )
                setImageResource(R.drawable.ic_password_eye)
                jumpDrawablesToCurrentState()
                // Checked shows plain text through a null transformation, and unchecked masks it.
                // The cursor end is saved before the switch and set again after it, so the caret
                // stays put. An auto-cleanable field is also marked changed, so Text() will return
                // its content.
                setOnClickListener {
                    this.toggle()
                    if(layout.editText is eEditTextAutoCleanable)
                        (layout.editText as eEditTextAutoCleanable).setChanged(true)
                    val selection = layout.editText.selectionEnd
                    layout
                        .editText
                        .setTransformationMethod(
                            if(this.isChecked) null else PasswordTransformationMethod.getInstance()
                        )
                    layout.editText.setSelection(selection)
                }

            }
            addView(iconView)
            // Posting delays the masking until after init, when editText has been assigned and
            // added. It starts the field masked, matching the unchecked icon.
            post {
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance())
            }
        }

        // With auto_cleanable true the field is an eEditTextAutoCleanable, otherwise a plain
        // AppCompatEditText. Both get the EditText style through a theme wrapper.
        editText =
            if(styledAttributes.getBoolean(R.styleable.eTextInputLayout_auto_cleanable , false)) eEditTextAutoCleanable(
                ContextThemeWrapper(
                    getContext()
                    , R.style.EditText
                )
            )
            else AppCompatEditText(
                ContextThemeWrapper(
                    getContext()
                    , R.style.EditText
                )
            )

        editText.id = R.id.edit_text_edit
        editText.layoutParams = editParams
        editText.maxLines = 1
        editText.imeOptions = EditorInfo.IME_ACTION_DONE
        editText.includeFontPadding = true
        // This default input type is replaced below whenever android:inputType is given.
        editText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
        editText.backgroundTintList = ContextCompat
            .getColorStateList(
                _context
                , R.color.accent_light_selector
            )
        editText.isSingleLine = true
        // The paddings are read after the themed field is created, so the style's own padding
        // becomes the fallback when padding_top or padding_bottom is not set.
        var editPaddingTop = editText.paddingTop
        var editPaddingBottom = editText.paddingBottom
        editText.setLines(1)

        if(styledAttributes.hasValue(R.styleable.eTextInputLayout_android_inputType)){
            editText
                .setInputType(
                    styledAttributes
                        .getInt(
                            R.styleable.eTextInputLayout_android_inputType
                            , InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                        )
                )
        }

        if(styledAttributes.hasValue(R.styleable.eTextInputLayout_android_imeOptions))
            editText
                .setImeOptions(
                    styledAttributes
                        .getInt(
                            R.styleable.eTextInputLayout_android_imeOptions
                            , EditorInfo.IME_ACTION_DONE
                        )
                )

        if(styledAttributes.hasValue(R.styleable.eTextInputLayout_android_maxLength)) {
            val maxLength = styledAttributes
                .getInt(
                    R.styleable.eTextInputLayout_android_maxLength
                    ,0
                )
            // A value of 0 or less adds no filter. For example, maxLength 20 installs a
            // LengthFilter that rejects input past 20 characters, and assigning the array replaces
            // any earlier filters.
            if(maxLength  > 0)
                editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        }

        if(styledAttributes.hasValue(R.styleable.eTextInputLayout_android_textSize))
            editText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX
                , styledAttributes.getDimension(
                    R.styleable.eTextInputLayout_android_textSize
                    , 0f
                )
            )

        if(styledAttributes.hasValue(R.styleable.eTextInputLayout_android_textColor))
            editText.setTextColor(
                styledAttributes.getColorStateList(
                    R.styleable.eTextInputLayout_android_textColor
                )
            )

        if(styledAttributes.hasValue(R.styleable.eTextInputLayout_padding_top))
            editPaddingTop = styledAttributes.getDimension(
                R.styleable.eTextInputLayout_padding_top
                , editPaddingTop.toFloat()
            ).toInt()

        if(styledAttributes.hasValue(R.styleable.eTextInputLayout_padding_bottom))
            editPaddingBottom = styledAttributes.getDimension(
                R.styleable.eTextInputLayout_padding_bottom
                , editPaddingBottom.toFloat()
            ).toInt()

        editText.setPadding(
            editText.paddingStart
            , editPaddingTop
            , editText.paddingRight
            , editPaddingBottom
        )

        // Each text change calls ErrorHide. That call does nothing when no error is visible or a
        // slide-out is already running, so a keystroke never starts a second slide-out.
        editText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                ErrorHide()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }
        })
        addView(editText)

        // The error area is built only when error_visible is present and true. errorSpace is a
        // zero-size view whose bottom sits half a margin above the field's bottom. The error frame
        // hangs from that view's bottom, so the error starts slightly inside the field's lower
        // edge.
        if(styledAttributes.hasValue(R.styleable.eTextInputLayout_error_visible)
            && styledAttributes.getBoolean(R.styleable.eTextInputLayout_error_visible , true)
        ){
            val errorSpace = View(_context)
            var spaceParams = LayoutParams(0,0)
            spaceParams.bottomToBottom = R.id.edit_text_edit
            spaceParams.startToStart = R.id.edit_text_edit
            spaceParams.endToEnd = R.id.edit_text_edit
            spaceParams.bottomMargin =_context
                .resources
                .getDimension(R.dimen.margin_default_half).toInt()
            spaceParams.marginStart = _context
                .resources
                .getDimension(R.dimen.margin_default).toInt()

            errorSpace.id = R.id.edit_text_space
            errorSpace.layoutParams = spaceParams
            addView(errorSpace)
            errorLayout = FrameLayout(_context)
            var frameParent =  LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT)
            frameParent.topToBottom = R.id.edit_text_space
            frameParent.endToEnd = LayoutParams.PARENT_ID
            frameParent.bottomToBottom = LayoutParams.PARENT_ID
            frameParent.startToStart = LayoutParams.PARENT_ID
            frameParent.marginStart = _context.resources.getDimension(R.dimen.margin_default_quarter).toInt()
            frameParent.marginEnd = _context.resources.getDimension(R.dimen.margin_default_quarter).toInt()
            errorLayout!!.layoutParams = frameParent

            var errParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT)
            // The error view starts GONE, and ErrorShow makes it visible. The TextView_Error style
            // supplies its defaults, and the error_* attributes override them.
            errorView =
                AppCompatTextView(
                    ContextThemeWrapper(
                        _context
                        , R.style.TextView_Error
                    )
                ).apply {
                    id = R.id.edit_text_error
                    layoutParams = errParams
                    visibility = GONE
                    isSingleLine = false

                    if(styledAttributes.hasValue(R.styleable.eTextInputLayout_error_text_size))
                        setTextSize(
                            TypedValue.COMPLEX_UNIT_PX
                            , styledAttributes
                                .getDimension(
                                    R.styleable.eTextInputLayout_error_text_size
                                    , 0f
                                )
                        )

                    if(styledAttributes.hasValue(R.styleable.eTextInputLayout_error_text_color))
                        setTextColor(
                            styledAttributes.getColorStateList(
                                R.styleable.eTextInputLayout_error_text_color
                            )
                        )

                    if(styledAttributes.hasValue(R.styleable.eTextInputLayout_error_font_family))
                        typeface = Typeface.create(
                            styledAttributes.getString(
                                R.styleable.eTextInputLayout_error_font_family
                            )
                            , Typeface.NORMAL
                        )
                }
            errorLayout!!.addView(errorView)
            addView(errorLayout)
        }
        // All attribute reads are finished at this point, so the TypedArray can be returned to the
        // pool.
        styledAttributes.recycle()
    }

    /**
     * Passes the enabled state to the label, field and icon, and swaps their tint between
     * accent_light and accent_light_disabled.
     */
    override fun setEnabled(isEnabled: Boolean) {
        super.setEnabled(isEnabled)
        if(labelText != null)
            labelText!!.isEnabled = isEnabled

        editText.isEnabled = isEnabled
        editText.backgroundTintList = ColorStateList
            .valueOf(
                ContextCompat
                    .getColor(
                        editText.context
                        , if(isEnabled)R.color.accent_light else R.color.accent_light_disabled
                    )
            )

        if(iconView != null) {
            iconView!!.isEnabled = isEnabled
            iconView!!
                .setColorFilter(ContextCompat
                .getColor(iconView!!.context
                          ,if(isEnabled)R.color.accent_light else R.color.accent_light_disabled
                ))
        }
    }

    /**
     * When the layout itself gains focus, the keyboard opens for the inner field rather than for
     * the container.
     */
    override fun onFocusChanged(
        _gainFocus: Boolean
        , direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        super.onFocusChanged(_gainFocus, direction, previouslyFocusedRect)
        if(_gainFocus){
            eUtilsKeyboard.Show(editText)
        }
    }

    /**
     * Tints the field red, sets the message and starts a slide-in unless one is running. For
     * example, ErrorShow("a") followed by ErrorShow("b") within 250 ms just changes the text to
     * "b" without starting a second animation.
     */
    fun ErrorShow(_error: String){
        if(errorView == null)
            return
        // A running slide-out is cut short, and its end no longer hides the new error.
        if(isErrorHiding) {
            isErrorHiding = false
            errorView!!.clearAnimation()
        }

        // The red tint stays until a slide-out ends, when the end listener sets the field's tint
        // back.
        editText.backgroundTintList =  ColorStateList
            .valueOf(
                ContextCompat
                    .getColor(
                        context
                        , R.color.red
                    )
            )
        errorView!!.apply {
            text = _error
            visibility = VISIBLE
        }


        // isErrorShowing is true only while the slide-in runs. A call during it just swaps the
        // text, while a call after it finished replays the slide-in. A running slide-out was
        // cancelled above, so the two never overlap.
        if(!isErrorShowing) {
            ErrorAnimateSlide(true)
        }
    }

    /**
     * Returns without effect when there is no error view, the error is already GONE, or a
     * slide-out is running. Otherwise it stops any running slide-in first and then starts the
     * slide-out from the view's current position.
     */
    fun ErrorHide(){
        if(errorView != null
           && errorView!!.visibility != GONE
           && !isErrorHiding) {
            if(isErrorShowing)
                errorView!!.clearAnimation()
            ErrorAnimateSlide(false)
        }
    }

    /**
     * Both slides move the error view by its own height. For example, a measured height of 48 px
     * makes a slide-in run from -48 to 0 over 250 ms, and a slide-out from 0 to -48.
     */
    private fun ErrorAnimateSlide(_shouldShow: Boolean) {
        if (errorView == null)
            return

        // The view is measured here, at most as wide as the field and with unbounded height,
        // because it may not have been laid out yet when the slide starts.
        errorView!!.measure(
            MeasureSpec.makeMeasureSpec(
                editText.width
                , MeasureSpec.AT_MOST
            )
            , MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )

        var anim: TranslateAnimation? = null
        if(_shouldShow) {
            isErrorShowing = true
            isErrorHiding = false
            anim = TranslateAnimation(
                0f ,0f
                ,-errorView!!.measuredHeight.toFloat()
                ,0f)
        }
        else{
            isErrorShowing = false
            isErrorHiding = true
            anim = TranslateAnimation(
                0f ,0f
                ,0f ,-errorView!!.measuredHeight.toFloat())
        }
        anim.duration = ERROR_ANIMATION_DURATION
        // fillAfter keeps the final offset after the animation ends, so a slid-out view stays
        // shifted up until the end listener makes it GONE.
        anim.fillAfter = true
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }
            // A finished slide-in only clears its flag. A slide-out clears the error only if
            // isErrorHiding is still true, so a slide-out cut short by ErrorShow, which resets
            // that flag, leaves the new error visible.
            override fun onAnimationEnd(animation: Animation?) {
                if(_shouldShow)
                    isErrorShowing = false
                else if(isErrorHiding){
                    isErrorHiding = false
                    errorView!!.visibility = GONE
                    errorView!!.text = null
                    clearAnimation()
                    editText.backgroundTintList =  ColorStateList
                        .valueOf(
                            ContextCompat
                                .getColor(
                                    context
                                    , R.color.accent_light_selector
                                )
                        )
                }
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })


        // The animated value from -1 to 0, or back, is never read. On each frame the update
        // listener copies the error view's height parameter into the frame and requests a layout,
        // so the parent is laid out again throughout the slide.
        val themeAnimator: ValueAnimator
        themeAnimator =
            if(_shouldShow)  ValueAnimator.ofFloat(-1f,0f)
            else ValueAnimator.ofFloat(0f,-1f)

        themeAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(animator: ValueAnimator?) {
                if(errorLayout != null
                   && errorLayout!!.getLayoutParams()!=null
                   && errorView != null
                   && errorView!!.layoutParams != null)
                    errorLayout!!.getLayoutParams().height = errorView!!.layoutParams.height
                requestLayout()
            }
        })
        themeAnimator.start()
        errorView!!.startAnimation(anim)
    }

    /**
     * Replaces the text and puts the cursor at its end, for example at 5 for "hello". A null
     * argument leaves the field empty with the cursor at 0.
     */
    fun TextUpdate(_text: String?){
        editText.setText(_text)
        editText.setSelection(
            if(_text == null) 0
            else _text.length)
    }

    /**
     * An auto-cleanable field returns its text only after it has been marked changed, and returns
     * null until then. A plain field always returns its current text.
     */
    fun Text():String?{
        if(editText is eEditTextAutoCleanable){
            if((editText as eEditTextAutoCleanable).isChanged())
                return  editText.text?.toString()
        }else
            return  editText.text?.toString()

        return null
    }

    /**
     * Sets the text without moving the selection, unlike TextUpdate.
     */
    fun Text(_text: String?){
        editText.setText(_text)
    }

    /**
     * Does nothing when the layout was built without a label.
     */
    fun LabelUpdate(_text: String?){
        labelText?.setText(_text)
    }

    fun HintUpdate(_text: String?){
        editText.setHint(_text)
    }

    /**
     * Hands the inner field, not the layout, to eUtilsKeyboard, so the keyboard targets the edit
     * field.
     */
    fun KeyboardShow(){
        eUtilsKeyboard.Show(editText)
    }

    fun KeyboardHide(){
        eUtilsKeyboard.Hide(editText)
    }

}
