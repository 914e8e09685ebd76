// Stand-in for Facebook's token check: accepts authData that carries an id, calls no one.
module.exports = {
    validateAuthData(authData) {
        if (authData && authData.id) {
            return Promise.resolve();
        }
        return Promise.reject(new Error('Facebook auth data has no id.'));
    },
    validateAppId() {
        return Promise.resolve();
    },
};
