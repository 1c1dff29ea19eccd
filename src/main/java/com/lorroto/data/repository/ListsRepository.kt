/*
 * Wraps the shared-list endpoints of ApiService as suspend calls that trim any name or item text
 * before sending it. Calls that change a list or an item unwrap and return the whole updated list
 * from the response, while delete and remove return nothing.
 */
package com.lorroto.data.repository

import com.lorroto.data.model.FamilyListDto
import com.lorroto.data.model.ListItemTextRequest
import com.lorroto.data.model.ListItemUpdateRequest
import com.lorroto.data.model.ListNameRequest
import com.lorroto.data.remote.ApiService

/**
 * Family shared lists. List and item changes return the full updated [FamilyListDto].
 */
open class ListsRepository(private val api: ApiService) {

    open suspend fun lists(): List<FamilyListDto> = api.listLists().lists

    /**
     * Trimming happens without any check, so a name of only spaces is sent as an empty string.
     */
    open suspend fun create(name: String): FamilyListDto = api.createList(ListNameRequest(name.trim())).list

    open suspend fun rename(listId: Int, name: String): FamilyListDto =
        api.renameList(listId, ListNameRequest(name.trim())).list

    /**
     * Whatever deleteList returns is discarded, so the caller gets no updated state back.
     */
    open suspend fun delete(listId: Int) {
        api.deleteList(listId)
    }

    open suspend fun add(listId: Int, text: String): FamilyListDto =
        api.addListItem(listId, ListItemTextRequest(text.trim())).list

    /**
     * Shares updateListItem with edit: this request sets only done, and edit sets only text.
     */
    open suspend fun setDone(itemId: Int, done: Boolean): FamilyListDto =
        api.updateListItem(itemId, ListItemUpdateRequest(done = done)).list

    open suspend fun edit(itemId: Int, text: String): FamilyListDto =
        api.updateListItem(itemId, ListItemUpdateRequest(text = text.trim())).list

    /**
     * Items are addressed by their own id alone, with no list id needed.
     */
    open suspend fun remove(itemId: Int) {
        api.deleteListItem(itemId)
    }

    /**
     * Returns the list as the server has it after removing done items.
     */
    open suspend fun clearDone(listId: Int): FamilyListDto = api.clearDoneItems(listId).list
}
