/*
 * Builds a fixed in-memory table of twelve MoveStarBean entries, from 水瓶座 at index 0 to 摩羯座 at
 * index 11, when the object is first used. Each entry pairs an image resource and a title with a
 * date range in two text forms, four star values and a passage of text. The list is a public var
 * on a shared object. Any caller can read entries by index, and any caller can also edit or
 * replace the table for every other caller in the process.
 */
package com.dormevo.scan.move.util

import com.dormevo.scan.move.R
import com.dormevo.scan.move.bean.MoveStarBean

object MoveStarTools {

    /**
     * The list starts empty, and each add passes an index equal to the current size, so entries
     * land in the written order. If one add is moved above another without renumbering, an index
     * larger than the size makes add throw IndexOutOfBoundsException.
     */
    var list = mutableListOf<MoveStarBean>().apply {
        // times and numericTimes hold the same date range, once as Chinese month and day text and once
        // as month/day numerals, so change them together. The four star values move in half steps,
        // and this table uses 2.0 to 4.5.
        add(
            0, MoveStarBean(
                imgRes = R.mipmap.star_sign_1,
                title = "水瓶座",
                times = "1月20日~2月18日",
                numericTimes = "1/20~2/18",
                healthStar = 3.0f,
                moneyStar = 3.0f,
                loveStar = 2.5f,
                workStar = 3.0f,
                content = "综合运势：整体运势平平，以理性思维为主的一天。你会在行动之前进行全面的思考，尽可能规避一些低级的错误，能够相对平顺地落实计划。生活方面有时间可以多出门走走，有利于启发新鲜的灵感，不要一直埋头玩手机。"
            )
        )
        // The image resource number is always the index plus one, from star_sign_1 at index 0 to
        // star_sign_12 at index 11. Keep this pairing when entries are reordered.
        add(
            1, MoveStarBean(
                imgRes = R.mipmap.star_sign_2,
                title = "双鱼座",
                times = "2月19日~3月20日",
                numericTimes = "2/19~3/20",
                healthStar = 3.0f,
                moneyStar = 4.0f,
                loveStar = 4.0f,
                workStar = 4.0f,
                content = "综合运势：峰回路转的运势，能够迎来进步的机会。身边有贵人的照顾，能够在沟通交流中积累宝贵的经验，而且也会得到对方的指点与提醒。生活方面社交运旺盛，得到朋友们的照顾，能够融入热闹的气氛中。"
            )
        )
        // The date ranges are contiguous, and each entry begins the day after the previous one
        // ends. For example, 双鱼座 ends on 3/20 and this entry starts on 3/21.
        add(
            2, MoveStarBean(
                imgRes = R.mipmap.star_sign_3,
                title = "白羊座",
                times = "3月21日~4月19日",
                numericTimes = "3/21~4/19",
                healthStar = 4.0f,
                moneyStar = 4.0f,
                loveStar = 4.0f,
                workStar = 4.0f,
                content = "综合运势：运势超棒，相对得心应手的节奏。与高手打交道的机会比较多，能够促成交流学习的机会，从中获得灵感启发，做事方式也有所进步。生活方面特别灵活，应付八卦和三姑六婆时能胡说八道挡回去，能说会道的一天。"
            )
        )
        // This is the only 4.5 in the table, and it holds the top of the star range.
        add(
            3, MoveStarBean(
                imgRes = R.mipmap.star_sign_4,
                title = "金牛座",
                times = "4月20日~5月20日",
                numericTimes = "4/20~5/20",
                healthStar = 3.0f,
                moneyStar = 3.0f,
                loveStar = 4.5f,
                workStar = 4.0f,
                content = "综合运势：精神状态最佳，就像打了鸡血般能量满满，拥抱着“诗与远方”的一天。你有足够的底气继续前行，对于未来的规划越来越清晰坚定不移地坚持着。生活方面拥有浪漫的情结，可以享受小资情调，会是你所追求的生活方式。"
            )
        )
        add(
            4, MoveStarBean(
                imgRes = R.mipmap.star_sign_5,
                title = "双子座",
                times = "5月21日~6月21日",
                numericTimes = "5/21~6/21",
                healthStar = 3.0f,
                moneyStar = 3.0f,
                loveStar = 4.0f,
                workStar = 3.0f,
                content = "综合运势：中规中矩的运势，相对平平淡淡的一天。正处于成长的阶段，为人处事上都有学习的机会，建议培养沉着的性子，做事不要太冲动。生活方面人际关系比较复杂，建议不要开口就得罪人，尽量多说好话。"
            )
        )
        add(
            5, MoveStarBean(
                imgRes = R.mipmap.star_sign_6,
                title = "巨蟹座",
                times = "6月22日~7月22日",
                numericTimes = "6/22~7/22",
                healthStar = 3.0f,
                moneyStar = 3.0f,
                loveStar = 4.0f,
                workStar = 3.0f,
                content = "综合运势：整体运势尚可，能够以个人行动为主。相比起运气，或许实力会更可靠，建议少说废话多行动，机会需要多用心留意，也可以自己创造。生活方面对融入集体的新人，或是融入新团体都容易有敌意，防备心较强。"
            )
        )
        // Here workStar drops to 2.0 while the other three values are 3.0 or 4.0, so the values
        // within one entry can differ by two full stars.
        add(
            6, MoveStarBean(
                imgRes = R.mipmap.star_sign_7,
                title = "狮子座",
                times = "7月23日~8月22日",
                numericTimes = "7/23~8/22",
                healthStar = 3.0f,
                moneyStar = 3.0f,
                loveStar = 4.0f,
                workStar = 2.0f,
                content = "综合运势：整体运势还不赖，能够拥有自有安排的时间。忙完要忙的事情之后，你能够开启弹性计划，进行一些自主的行动，做好部署与铺垫。生活方面特别有上进心，会主动开启学习晋升的计划，高效利用网络资源。"
            )
        )
        // This entry and the next have identical star values (3.0, 2.0, 2.5, 2.0). Only their
        // titles, dates, images and text differ.
        add(
            7, MoveStarBean(
                imgRes = R.mipmap.star_sign_8,
                title = "处女座",
                times = "8月23日~9月22日",
                numericTimes = "8/23~9/22",
                healthStar = 3.0f,
                moneyStar = 2.0f,
                loveStar = 2.5f,
                workStar = 2.0f,
                content = "综合运势：低迷严峻的运势，会有投机取巧的心理，总想要偷懒走捷径。别人评价和想法会容易对你造成干扰，乃至有迎合的念头，确实委屈而不讨好。生活方面建议多花点心思打扮，从心态进行改变，增加信心，运气也会转好。"
            )
        )
        add(
            8, MoveStarBean(
                imgRes = R.mipmap.star_sign_9,
                title = "天秤座",
                times = "9月23日~10月23日",
                numericTimes = "9/23~10/23",
                healthStar = 3.0f,
                moneyStar = 2.0f,
                loveStar = 2.5f,
                workStar = 2.0f,
                content = "综合运势：整体运势不理想，广而撒网的效果更是可想而知。收获甚微，或许很多时候都在投入努力，但是想要赢得预想的效果还差较大的距离。生活方面相对佛系，会是走一步看一步的状态，能够随遇而安。"
            )
        )
        add(
            9, MoveStarBean(
                imgRes = R.mipmap.star_sign_10,
                title = "天蝎座",
                times = "10月24日~11月22日",
                numericTimes = "10/24~11/22",
                healthStar = 3.0f,
                moneyStar = 3.0f,
                loveStar = 4.0f,
                workStar = 3.0f,
                content = "综合运势：运势平平，稳稳地守在自己的舒服圈中，拒绝着改变。消极看待变化，所以会保持排斥的态度，乃至会固执地守在原地，圈地为牢。生活方面建议多出门走走，接触新鲜的事物，容易带来全新的灵感。"
            )
        )
        // Three values sit at 2.0, giving the lowest sum in the table: 3 + 2 + 2 + 2 = 9, against
        // 16 for 白羊座.
        add(
            10, MoveStarBean(
                imgRes = R.mipmap.star_sign_11,
                title = "射手座",
                times = "11月23日~12月21日",
                numericTimes = "11/23~12/21",
                healthStar = 3.0f,
                moneyStar = 2.0f,
                loveStar = 2.0f,
                workStar = 2.0f,
                content = "综合运势：运势低迷，心态脆弱不堪，特别容易崩塌。口不对心的一天，容易表现出傲娇的一面，导致人际关系也稍显严峻。生活方面想要的很多，总盯着自己没有的东西，乃至于幸福感大打折扣。"
            )
        )
        // This range crosses the year end: its start month 12 is greater than its end month 1.
        // When read as month and day, its start therefore does not come before its end, unlike
        // every other entry.
        add(
            11, MoveStarBean(
                imgRes = R.mipmap.star_sign_12,
                title = "摩羯座",
                times = "12月22日~1月19日",
                numericTimes = "12/22~1/19",
                healthStar = 3.0f,
                moneyStar = 3.0f,
                loveStar = 2.5f,
                workStar = 2.0f,
                content = "综合运势：运势不容乐观，或会处处碰壁。基于缺少了精神上的支柱，所以很容易就出现摆烂的心态，宗世再燃起斗志的时候泼自己冷水。生活方面消极懈怠的心态占了上方，想事情容易钻牛角尖，导致情绪闷闷不乐。"
            )
        )
    }
}
