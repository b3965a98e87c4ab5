package com.obmerel.worker.socktest;

/**
 * The wire codes are not contiguous, for example 11 then 17 for the rob-order results, so values
 * must match the server and not the ordinal.
 */
public enum Protocol {
	HeartBeat(1),               // gms查ac        保持连接
	Token(2),                   // gms返回ac      保持连接
	PlaceAnOrder(4),            //ac下单gms   求助维修
	RobeOrder(5),               //ac抢单返回gms 抢单
	WorkerVerify(7),            //ac验证gms   验证
	WorkList(8),                // gms返回ac服务列表
	UserExit(10),               // ac退出
	RobeOrderResSuccess(11),    // gms返回(工人允许抢单）
	RobeOrderResFailed(17),     //gms返回(工人不允许抢单)
	UserPortUpdate(13),         // ac更新工人坐标(包括工人做在城市)
	WorkPortUpdate(14),         // gms更新位置给工人
	WorkerReportLoc(15),        // 提交坐标位置
	AftersalesNotify(19),       // gms对工人发起售后提醒
	OnceCreateOrderNotify(20),  // gms通知工人有一键下单的订单
	UserHeat(21),               // 用户发送心跳包
	WokerHeat(23),              // 工人发送心跳包
	CancelCallingOrder(24),     // gms通知工人有订单取消
	PlaceBuyOrder(25),          //  买单 gms下单给大工人
	AddShiOrderPrice(27),       //  加单 
	LDDropOrder(28),            // 工人放弃抢单的用户
	LDQuerenOrder(29),          // 工人确认抢单以后探测成功
	LDReceiveOrderSuccess(30);  // 用户收到了订单
	short p_type;
	private Protocol(int ptype){
		// Codes must fit in a signed short because they are sent as a 2-byte field.
		this.p_type=(short) ptype;
		}
}
