package com.garlelia;

interface ICallback {
}
