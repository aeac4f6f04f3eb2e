/*
 * Static slots, one for each request kind, each holding the latest parsed answer of that kind. A
 * setter replaces the slot and a getter returns whatever is there, so a screen reads the newest
 * answer of its kind, even one asked for by another screen. Slots start null, so readers check for
 * null as MessagesFull and Preview do. Many slots share the ChangePassword type because those
 * answers carry only a status.
 */
package vee.HexWhale.LenDen.Storage;

import vee.HexWhale.LenDen.Parsers.AccessToken.GetAccessToken;
import vee.HexWhale.LenDen.Parsers.Categories.GetCategory;
import vee.HexWhale.LenDen.Parsers.Conversation.GetConversation;
import vee.HexWhale.LenDen.Parsers.ItemCategory.GetItemCategory;
import vee.HexWhale.LenDen.Parsers.ItemDetails.GetItemDetails;
import vee.HexWhale.LenDen.Parsers.ItemStats.GetItemStats;
import vee.HexWhale.LenDen.Parsers.MapItems.GetMapItems;
import vee.HexWhale.LenDen.Parsers.Messages.GetMessages;
import vee.HexWhale.LenDen.Parsers.MessagesItems.GetMessagesItems;
import vee.HexWhale.LenDen.Parsers.Notification.GetNotifications;
import vee.HexWhale.LenDen.Parsers.Profile.ChangePassword;
import vee.HexWhale.LenDen.Parsers.Profile.GetProfile;
import vee.HexWhale.LenDen.Parsers.ProfileItems.GetProfileItems;
import vee.HexWhale.LenDen.Parsers.ProfileOther.GetProfileOther;

/**
 * Holds the last parsed answer of each request kind; GetDataFromUrl sets them, screens read them.
 */
public class SettersNGetters {
    /**
     * Every field is static, so it lives as long as the process and is shared by every activity
     * and fragment.
     */
    private static ChangePassword register;
    /**
     * Holds the whole token answer; its getter is isLoggedInViaEmail but returns this object, not
     * a boolean.
     */
    private static GetAccessToken loggedInViaEmail;
    private static ChangePassword forgotPassword;
    private static GetCategory category;
    /**
     * Preview reads this after its category request and keeps its own reference for taps.
     */
    private static GetItemCategory itemCategory;
    private static GetItemDetails itemDetails;
    private static GetMessages messages;
    /**
     * MessagesFull reads this for any answer other than a send.
     */
    private static GetConversation conversation;
    /**
     * favoriteStatus and the other ChangePassword slots differ only by which request filled them;
     * status and error_message are all they carry.
     */
    private static ChangePassword favoriteStatus;
    /**
     * MessagesFull reads this after a type 16 send to decide whether to clear the box.
     */
    private static ChangePassword sendMessage;
    private static ChangePassword addItem;
    private static GetProfile profile;
    private static GetProfileItems profileItems;
    private static GetItemStats itemStats;
    private static ChangePassword changePassword;
    private static GetMapItems mapItems;
    private static ChangePassword likeStatus;
    private static ChangePassword deleteStatus;
    private static ChangePassword itemStatusChange;
    private static ChangePassword reportStatus;
    private static GetNotifications notifications;
    private static GetMessagesItems messagesItems;
    private static GetProfileOther profileOther;

    /**
     * Getters return null until the matching setter has run with an answer.
     */
    public static ChangePassword getRegister() {
        return register;
    }

    /**
     * Setters overwrite without checks; the previous answer is dropped, and a null argument
     * empties the slot.
     */
    public static void setRegister(ChangePassword register) {
        SettersNGetters.register = register;
    }

    /**
     * Returns the token answer object; the token string itself is at
     * getResponse().getAccess_token().
     */
    public static GetAccessToken isLoggedInViaEmail() {
        return loggedInViaEmail;
    }

    public static void setLoggedInViaEmail(GetAccessToken loggedInViaEmail) {
        SettersNGetters.loggedInViaEmail = loggedInViaEmail;
    }

    public static ChangePassword getForgotPassword() {
        return forgotPassword;
    }

    public static void setForgotPassword(ChangePassword forgotPassword) {
        SettersNGetters.forgotPassword = forgotPassword;
    }

    public static GetCategory getCategory() {
        return category;
    }

    public static void setCategory(GetCategory category) {
        SettersNGetters.category = category;
    }

    public static GetItemCategory getItemCategory() {
        return itemCategory;
    }

    public static void setItemCategory(GetItemCategory itemCategory) {
        SettersNGetters.itemCategory = itemCategory;
    }

    public static GetItemDetails getItemDetails() {
        return itemDetails;
    }

    public static void setItemDetails(GetItemDetails itemDetails) {
        SettersNGetters.itemDetails = itemDetails;
    }

    public static GetMessages getMessages() {
        return messages;
    }

    public static void setMessages(GetMessages messages) {
        SettersNGetters.messages = messages;
    }

    public static GetConversation getConversation() {
        return conversation;
    }

    /**
     * A later thread answer replaces this one, so a screen reading it late may see another
     * conversation's messages.
     */
    public static void setConversation(GetConversation conversation) {
        SettersNGetters.conversation = conversation;
    }

    public static ChangePassword getFavoriteStatus() {
        return favoriteStatus;
    }

    public static void setFavoriteStatus(ChangePassword favoriteStatus) {
        SettersNGetters.favoriteStatus = favoriteStatus;
    }

    public static ChangePassword getSendMessage() {
        return sendMessage;
    }

    /**
     * Set for each send answer; MessagesFull treats a null here as an unknown error.
     */
    public static void setSendMessage(ChangePassword sendMessage) {
        SettersNGetters.sendMessage = sendMessage;
    }

    public static ChangePassword getAddItem() {
        return addItem;
    }

    public static void setAddItem(ChangePassword addItem) {
        SettersNGetters.addItem = addItem;
    }

    public static GetProfile getProfile() {
        return profile;
    }

    public static void setProfile(GetProfile profile) {
        SettersNGetters.profile = profile;
    }

    /**
     * Holds only the last page fetched; earlier pages are not kept here.
     */
    public static GetProfileItems getProfileItems() {
        return profileItems;
    }

    public static void setProfileItems(GetProfileItems profileItems) {
        SettersNGetters.profileItems = profileItems;
    }

    public static GetItemStats getItemStats() {
        return itemStats;
    }

    public static void setItemStats(GetItemStats itemStats) {
        SettersNGetters.itemStats = itemStats;
    }

    public static ChangePassword getChangePassword() {
        return changePassword;
    }

    public static void setChangePassword(ChangePassword changePassword) {
        SettersNGetters.changePassword = changePassword;
    }

    public static GetMapItems getMapItems() {
        return mapItems;
    }

    public static void setMapItems(GetMapItems mapItems) {
        SettersNGetters.mapItems = mapItems;
    }

    public static ChangePassword getLikeStatus() {
        return likeStatus;
    }

    /**
     * Like and favorite answers have separate slots, so setting one leaves the other as it was.
     */
    public static void setLikeStatus(ChangePassword likeStatus) {
        SettersNGetters.likeStatus = likeStatus;
    }

    /**
     * Delete, report and item status answers each have their own slot of the same type.
     */
    public static ChangePassword getDeleteStatus() {
        return deleteStatus;
    }

    public static void setDeleteStatus(ChangePassword deleteStatus) {
        SettersNGetters.deleteStatus = deleteStatus;
    }

    public static ChangePassword getReportStatus() {
        return reportStatus;
    }

    public static void setReportStatus(ChangePassword reportStatus) {
        SettersNGetters.reportStatus = reportStatus;
    }

    public static ChangePassword getItemStatusChange() {
        return itemStatusChange;
    }

    public static void setItemStatusChange(ChangePassword itemStatusChange) {
        SettersNGetters.itemStatusChange = itemStatusChange;
    }

    public static GetNotifications getNotifications() {
        return notifications;
    }

    /**
     * Notifications, message items and other profiles follow the same last-answer rule as every
     * other slot.
     */
    public static void setNotifications(GetNotifications notifications) {
        SettersNGetters.notifications = notifications;
    }

    public static GetMessagesItems getMessagesItems() {
        return messagesItems;
    }

    public static void setMessagesItems(GetMessagesItems messagesItems) {
        SettersNGetters.messagesItems = messagesItems;
    }

    public static GetProfileOther getProfileOther() {
        return profileOther;
    }

    public static void setProfileOther(GetProfileOther profileOther) {
        SettersNGetters.profileOther = profileOther;
    }
}
