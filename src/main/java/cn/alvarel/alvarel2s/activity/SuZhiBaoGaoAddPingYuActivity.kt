/*
 * Screen for writing a parent or a student comment on a report. initViews reads the ids from the
 * intent, attaches a remaining-characters counter and fetches both stored comments into model,
 * which fillOpinion copies into the editor. currentType is set by viewClick and decides both the
 * text shown and, in submitOpinion, which endpoint and parameter name receive the trimmed text.
 */
package cn.alvarel.alvarel2s.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.jiang.com.library.ws_ret
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import cn.alvarel.alvarel2s.BaseToolbarActivity
import cn.alvarel.alvarel2s.R
import cn.alvarel.alvarel2s.response.BaseModel
import cn.alvarel.alvarel2s.response.NormalCallBack
import cn.alvarel.alvarel2s.response.SuZhiBaoGaoPingYuModel
import cn.alvarel.alvarel2s.utils.HttpHelper
import cn.alvarel.alvarel2s.utils.SnackbarUtils

import kotlinx.android.synthetic.main.activity_szbg_add_pingyu.*

import org.androidannotations.annotations.EActivity

@EActivity(R.layout.activity_szbg_add_pingyu)
open class SuZhiBaoGaoAddPingYuActivity : BaseToolbarActivity() {

	/**
	 * Starts as an empty model so fillOpinion can run before the fetch completes.
	 */
	var model = SuZhiBaoGaoPingYuModel()

	/**
	 * Holds opinionType (0, the default, so the parent tab is shown first) or studentOpinionType
	 * (1).
	 */
	var currentType = 0

	companion object {

		private val parentType = 0
		private val studentType = 1

		/**
		 * 家长评语
		 */
		val opinionType: Int
			get() = parentType

		/**
		 * 学生评语
		 */
		val studentOpinionType: Int
			get() = studentType
	}

	var termId: String = ""
	var studentId: String = ""
	var semesterId: String = ""

	@org.androidannotations.annotations.AfterViews
	open fun initViews() {
		// A missing extra yields the default 0, so the id is sent as "0".
		termId = intent.getIntExtra("term_id", 0).toString()
		studentId = intent.getIntExtra("student_id", 0).toString()
		semesterId = intent.getIntExtra("semester_id", 0).toString()
		setToolbarTitle("添加评语")
		rightMenu.visibility = View.VISIBLE
		rightMenu.text = "发表"

		editText.addTextChangedListener(object : TextWatcher {
			@SuppressLint("SetTextI18n")
			override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
				// Counts down from 140, so 25 characters shows 115 and more than 140 gives a
				// negative number.
				textView.text = "还可以输入" + (140 - charSequence!!.length) + "字"
			}

			override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

			}

			override fun afterTextChanged(editable: Editable?) {

			}
		})
		// The listener is attached first, so the text that fillOpinion later sets also updates the
		// counter.
		loadDiathesisInfo()
	}

	/**
	 * 加载素质报告信息
	 */
	fun loadDiathesisInfo() {
		showLoading()
		// Fetches the parent and student comments together for this term and student, without
		// semester_id.
		HttpHelper.get(this, "record/archives_diathesis/connents_info")
				.addHeader("k12av", "1.1")
				.addParams("term_id", termId)
				.addParams("student_id", studentId)
				.build()
				.execute(object : NormalCallBack<BaseModel<SuZhiBaoGaoPingYuModel>>() {
					override fun onSuccess(result: BaseModel<SuZhiBaoGaoPingYuModel>?) {
						handleData(result)
					}

					override fun onAfter() {
						hideLoading()
					}

					override fun onFail(ret: ws_ret) {
						SnackbarUtils.show(editText, ret.msg)
					}

					fun handleData(result: BaseModel<SuZhiBaoGaoPingYuModel>?) {
						// A success with a null body throws here; until this runs, model is empty
						// and fillOpinion clears the editor.
						model = result!!.data
						// Uses the tab selected when the response arrives, not the tab selected
						// when the request was sent.
						fillOpinion(currentType)
					}
				})
	}

	/**
	 * 自动填充评语
	 */
	fun fillOpinion(type: Int) {
		// When the stored text is empty or null, the editor is cleared so one tab's text does not
		// remain under the other; any other type leaves the editor as it is.
		if (type == opinionType) {
			if (!TextUtils.isEmpty(model.opinion)) {
				editText.setText(model.opinion)
			} else {
				editText.setText("")
			}
		} else if (type == studentOpinionType) {
			if (!TextUtils.isEmpty(model.student_opinion)) {
				editText.setText(model.student_opinion)
			} else {
				editText.setText("")
			}
		}
	}

	/**
	 * 提交评语
	 */
	override fun submitOpinion() {
		showLoading()
		// Every type except the parent type is posted to the student endpoint.
		val isParent = currentType == opinionType
		HttpHelper.post(this, if (isParent) "record/archives_diathesis/opinion_edit" else "record/archives_diathesis/student_opinion_edit")
				.addHeader("k12av", "1.1")
				.addParams("student_id", studentId)
				.addParams("term_id", termId)
				.addParams("semester_id", if (isParent) semesterId else "")
				.addParams(if (isParent) "opinion" else "student_opinion", editText.text.toString().trim())
				.build()
				.execute(object : NormalCallBack<BaseModel<Any>>() {
					override fun onSuccess(result: BaseModel<Any>?) {
						showSuccessDialog(result)
					}

					override fun onAfter() {
						super.onAfter()
						hideLoading()
					}

					override fun onFail(ret: ws_ret) {
						SnackbarUtils.show(editText, ret.msg)
					}

					fun showSuccessDialog(result: BaseModel<Any>?) {
						AlertDialog.Builder(this@SuZhiBaoGaoAddPingYuActivity)
								.setMessage("发表成功")
								.setPositiveButton("确定") { _, _ ->
									setResult(Activity.RESULT_OK)
									// RESULT_OK is set only when the user taps the dialog's
									// button.
									finish()
								}.show()
					}
				})
	}

	@org.androidannotations.annotations.Click(value = intArrayOf(R.id.xueshengPingYu, R.id.jiazhangPingYu))
	open fun viewClick(view: View) {
		when (view.id) {
			R.id.jiazhangPingYu -> {
				currentType = opinionType
				updateTabStyle(currentType)
				fillOpinion(currentType)
			}

			R.id.xueshengPingYu -> {
				currentType = studentOpinionType
				updateTabStyle(currentType)
				fillOpinion(currentType)
			}
		}
	}

	/**
	 * 改变tab字体样式
	 */
	fun updateTabStyle(type: Int) {
		// The selected tab gets the highlight colour at 16sp, and the other tab gets the second
		// colour at 14sp.
		if (type == opinionType) {
			jiazhangPingYu.setTextColor(resources.getColor(R.color._D63E3E))
			jiazhangPingYu.setTextSize(16.0f)
			xueshengPingYu.setTextColor(resources.getColor(R.color._9b9b9b))
			xueshengPingYu.setTextSize(14.0f)
		} else if (type == studentOpinionType) {
			xueshengPingYu.setTextColor(resources.getColor(R.color._D63E3E))
			xueshengPingYu.setTextSize(16.0f)
			jiazhangPingYu.setTextColor(resources.getColor(R.color._9b9b9b))
			jiazhangPingYu.setTextSize(14.0f)
		}
	}

}
