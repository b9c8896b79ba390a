package com.peldevo.fmd.entities;

/**
 * 消费日历结果列表的一项. 列表目前只按项数显示, 不读取任何字段.
 */
public class ExpenseAalendar {

}
