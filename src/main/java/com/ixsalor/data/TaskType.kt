/*
 * Names the four kinds of automated action: posting, liking, following and unfollowing.
 */
package com.ixsalor.data

enum class TaskType { POST, LIKE, FOLLOW, UNFOLLOW }
