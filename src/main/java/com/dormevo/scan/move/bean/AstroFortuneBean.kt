package com.dormevo.scan.move.bean

/**
 * The horoscope answer of astro/fortune: msg is "ok" on success.
 */
data class AstroFortuneBean(
    var status: Int = 0,
    var msg: String = "",
    var result: Result? = null
) {
    /**
     * today and tomorrow share TodayBean; week, month and year share YearBean.
     */
    data class Result(
        var astroid: Int = 0,
        var astroname: String = "",
        var today: TodayBean? = null,
        var tomorrow: TodayBean? = null,
        var week: YearBean? = null,
        var month: YearBean? = null,
        var year: YearBean? = null
    )
}
