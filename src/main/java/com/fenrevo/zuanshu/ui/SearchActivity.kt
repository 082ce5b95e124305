/*
 * Looks up each character of the typed text in a bundled SQLite dictionary table and lists the
 * matching rows. onCreate asks DatabaseHelper to install the database file if it is missing, then
 * opens it by absolute path. The database stays open until onDestroy. The results list is handed
 * to ResultAdapter once; queryCharacters refills it in place and notifies the adapter.
 */
package com.fenrevo.zuanshu.ui

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.fenrevo.zuanshu.R
import com.fenrevo.zuanshu.adapter.ResultAdapter
import com.fenrevo.zuanshu.model.CharInfo
import com.fenrevo.zuanshu.util.DatabaseHelper
import java.io.IOException
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : AppCompatActivity() {

    // Set in onCreate and closed in onDestroy; every query goes through this one handle.
    private var database: SQLiteDatabase? = null
    // The adapter holds this same instance, so it must be cleared and refilled, never reassigned.
    private val results = ArrayList<CharInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search)
        // actionBar 相关
        supportActionBar?.title = getString(R.string.main_3)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val dbHelper = DatabaseHelper(this@SearchActivity)
        try {
            // An install failure is only logged; opening still proceeds, and openOrCreateDatabase
            // then creates an empty file, so queries fail into the catch in queryCharacters.
            dbHelper.installIfMissing()
        } catch (io: IOException) {
            io.printStackTrace()
        }

        database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.fenrevo.zuanshu/shuowen.db", null)

        resultRecy.layoutManager = LinearLayoutManager(this)
        resultRecy.adapter = ResultAdapter(results)

        searchBtn.setOnClickListener {
            hideKeyboard()
            queryCharacters(inputEdit.text.toString())
        }
    }

    override fun onDestroy() {
        database?.close()
        super.onDestroy()
    }

    // 无论点击的 Actionbar 的按钮还是 OStoolbar 的按钮，都会回调这个方法
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // 判断是点击了回退键
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun queryCharacters(kw: String) {
        if (kw.isEmpty()) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show()
            return
        }

        // 每个字一个占位符
        var temp = ""
        // One placeholder per character, for example "说文" builds "?,?," and trimming the last
        // comma gives "?,?".
        for (i in kw.indices) {
            temp = "$temp?,"
        }
        val pos: Int = temp.lastIndex
        temp = temp.substring(0, pos)
        val query = "SELECT * FROM yunghugh_swjz WHERE zi IN($temp)"
        // There is one argument per character, in step with the placeholders; a repeated character
        // still matches its row only once, and with no ORDER BY, rows need not follow the typed
        // order.
        val args = Array(kw.length) { kw[it].toString() }
        Log.e("TAG", query)

        try {
            val cursor = database?.rawQuery(query, args)
            results.clear()

            cursor?.let { c: Cursor? ->
                if (c!!.moveToFirst()) {
                    // Columns are read by position as id, zi, radical, pinyin, shiyi and quote, so
                    // this relies on the table's column order.
                    val id = c.getInt(0)
                    val zi = c.getString(1)
                    val radical = c.getString(2)
                    val pinyin = c.getString(3)
                    val shiyi = c.getString(4)
                    val quote = c.getString(5)
                    results.add(CharInfo(id, zi, radical, pinyin, shiyi, quote))
                }

                while (c.moveToNext()) {
                    val id = c.getInt(0)
                    val zi = c.getString(1)
                    val radical = c.getString(2)
                    val pinyin = c.getString(3)
                    val shiyi = c.getString(4)
                    val quote = c.getString(5)
                    results.add(CharInfo(id, zi, radical, pinyin, shiyi, quote))
                }
            }
            cursor?.close()

            // The adapter is notified even when there are no matches, so earlier results disappear
            // from the list.
            resultRecy.adapter.notifyDataSetChanged()
        } catch (exception: Exception) {
            // On any error, results may already be cleared while the list is not refreshed.
            exception.printStackTrace()
            Toast.makeText(this, "出错了额", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * 隐藏键盘
     */
    private fun hideKeyboard() {
        val inputManager: InputMethodManager? = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard through the window token of the view that currently has focus.
        inputManager?.hideSoftInputFromWindow(currentFocus.applicationWindowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}
