/*
 * Maps a chat message to a typed list-row bean: onCreate gets a row code from the sender side and
 * the content kind, then returns the matching empty prototype with the message stored in it.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean

import net.selvobex.lk.vena.funds.list.multi.KNewMultiItemEntity
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.ChatListBean

interface OnLineMsgBean : KNewMultiItemEntity {

    companion object{
        //用户消息 Content
        const val UserMsg = 1000
        //用户消息 Img
        const val UserMsgImg =1010

        //用户消息Video
        const val UserVideo=1020


        //客服消息 Content
        const val ServiceMsg = 2000

        //客服消息 Img
        const val ServiceMsgImg = 2010

        //客服消息 Video
        const val ServiceMsgVideo=2020

        //客服消息 Emj
        const val ServiceMsgEmj=2030

        //客服 推荐用户问题列表
        const val ServiceMoreMsg = 3000

        /**
         * The first matching branch wins, so a service question that is also text gets 3000;
         * anything unmatched, such as a user-side emoji, gives 0.
         */
        private fun onCreateIndex(it:ChatListBean):Int{
            return if(it.isOnUserId()){
                //用户
                when{
                    it.isImg()->UserMsgImg
                    it.isTxt()->UserMsg
                    it.isVideo()->UserVideo
                    else->0
                }

            }else{
                //客服
                when {
                    it.isMoreQuest()||it.isNorQuestion()->ServiceMoreMsg
                    it.isImg()->ServiceMsgImg
                    it.isTxt()->ServiceMsg
                    it.isEmj()->ServiceMsgEmj
                    it.isVideo()->ServiceMsgVideo
                    else->0
                }

            }
        }
        /**
         * New instances are built on each call, so filling the one that onCreate returns shares no
         * state with later calls.
         */
        fun modelList():List<OnLineMsgBean>{
            return listOf(
                    UserMsgBean(null),
                    UserMsgImgBean(null),
                    UserVideoBean(null),

                    ServiceMsgBean(null),
                    ServiceMsgImgBean(null),
                    ServiceMoreMsgBean(null),
                    ServiceMsgVideoBean(null),
                    ServiceMsgEmjBean(null)
            )
        }
        /**
         * Code 0 matches no bean and yields null; a user text message gives 1000, so the result is
         * a UserMsgBean.
         */
        fun onCreate(it:ChatListBean)=onCreateIndex(it).let {code->
            modelList().filter { it.itemType==code }
                    .firstOrNull()?.apply {
                        mChatModel=it
                    }
        }

    }


    /**
     * Null in the modelList prototypes until onCreate sets it.
     */
    var mChatModel:ChatListBean?


}
